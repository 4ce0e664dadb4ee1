package net.brironix.app.pinball;

/**
 * Puts the controller into state 2 when run.
 */
final class RightFlipperTask implements Runnable {
	private RankingView game;

	RightFlipperTask(RankingView game) {
		this.game = game;
	}

	@Override
	public final void run() {
        this.game.dialogs.showDialog(2);
	}
}
