/*
 * Queued when name entry is cancelled and run later from the game's pending tasks; it continues
 * the game through continueGame.
 */
package net.brironix.app.pinball.hiscore;

import net.brironix.app.pinball.PinballGame;

final class RestartGameRunnable implements Runnable {
    private CancelNameEntryListener listener;

    RestartGameRunnable(CancelNameEntryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PinballGame game = PinballGame.instance;
        game.continueGame();
    }
}
