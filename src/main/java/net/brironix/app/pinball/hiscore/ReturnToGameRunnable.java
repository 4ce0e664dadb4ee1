/*
 * Queued after a successful name change and run from the game's pending tasks; it restarts the
 * game through restartGame.
 */
package net.brironix.app.pinball.hiscore;

import net.brironix.app.pinball.PinballGame;

final class ReturnToGameRunnable implements Runnable {

    private HiscoreDialogs owner;

    ReturnToGameRunnable(HiscoreDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PinballGame game = PinballGame.instance;
        game.restartGame();
    }
}
