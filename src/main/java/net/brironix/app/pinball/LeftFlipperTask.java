package net.brironix.app.pinball;

/**
 * Puts the controller into state 1 when run.
 */
final class LeftFlipperTask implements Runnable {
	private RankingView game;

	LeftFlipperTask(RankingView game) {
		this.game = game;
	}

	@Override
	public final void run() {
        this.game.dialogs.showDialog(1);
	}
}
