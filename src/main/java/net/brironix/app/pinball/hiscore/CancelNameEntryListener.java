/*
 * Handles the Back button of name-entry dialog 7. It queues a RestartGameRunnable on the game's
 * pending tasks while holding that list's lock, then closes the dialog.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

import net.brironix.app.pinball.PinballGame;

final class CancelNameEntryListener implements DialogInterface.OnClickListener {

    private HiscoreDialogs owner;

    CancelNameEntryListener(final HiscoreDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        synchronized (PinballGame.instance.pendingTasks) {
            PinballGame.instance.pendingTasks.add(new RestartGameRunnable(this));
        }
        owner.dismissDialog(7);
    }
}
