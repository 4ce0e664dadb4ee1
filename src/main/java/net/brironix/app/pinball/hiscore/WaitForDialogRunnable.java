/*
 * Runs on its own thread and yields in a loop until the game view is shown. It then posts
 * DelayedAction to the dialogs' timeout handler, so the follow-up runs on that handler's thread.
 */
package net.brironix.app.pinball.hiscore;

import net.brironix.app.pinball.PinballGame;

final class WaitForDialogRunnable implements Runnable {

    final NameSubmitCallback owner;

    WaitForDialogRunnable(final NameSubmitCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // wait until the game view is shown again
        PinballGame game = PinballGame.instance;
        while (!game.getView().isShown()) {
            Thread.yield();
            Thread.yield();
        }
        owner.owner.outer.timeoutHandler.post(new DelayedAction(this));
    }
}
