/*
 * Handles the outcome of a user-name change sent from the name-entry dialog. On success it stores
 * the new name locally, closes the busy and name dialogs and queues ReturnToGameRunnable. On
 * failure it passes the old name back and shows dialog 4. onComplete also passes the old name back
 * and shows dialog 5, first waiting on a separate thread if the game view is hidden.
 */
package net.brironix.app.pinball.hiscore;

import com.scoreloop.client.android.core.a.aa;

import net.brironix.app.pinball.PinballGame;
import net.brironix.app.pinball.ScoreStore;
import net.brironix.app.util.scoreloop.HiscoreManager;
import net.brironix.app.util.scoreloop.ScoreloopUserCallback;

final class NameSubmitCallback extends ScoreloopUserCallback {

    final NameConfirmListener owner;

    NameSubmitCallback(NameConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure() {
        com.scoreloop.client.android.core.c.g.a().f().c(HiscoreManager.oldName);
        owner.outer.dismissDialog(101);
        owner.outer.lastErrorTime = System.currentTimeMillis();
        owner.outer.showDialog(4);
    }

    @Override
    public void onSuccess(aa controller) {
        HiscoreManager.newName = controller.i().f();
        ScoreStore.getInstance().setUserName(HiscoreManager.newName);
        owner.outer.dismissDialog(101);
        owner.outer.dismissDialog(7);
        HiscoreDialogs.setSuppressed(false);
        // The pending-task list is locked while the runnable is added.
        synchronized (PinballGame.instance.pendingTasks) {
            PinballGame.instance.pendingTasks.add(
                    new ReturnToGameRunnable(owner.outer));
        }
    }

    @Override
    public void onComplete() {
        com.scoreloop.client.android.core.c.g.a().f().c(HiscoreManager.oldName);
        owner.outer.dismissDialog(101);
        PinballGame game = PinballGame.instance;
        // When the view is hidden, WaitForDialogRunnable polls on its own thread until the view
        // shows, then posts DelayedAction.
        if (!game.getView().isShown()) {
            new Thread(new WaitForDialogRunnable(this)).start();
        } else {
            owner.outer.showDialog(5);
        }
    }
}
