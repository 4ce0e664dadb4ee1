package net.brironix.app.pinball;

/**
 * Opens the score store, then loads the game's resources (run on the loader thread).
 */
final class GameResumeTask implements Runnable {
	private PinballGame game;

	GameResumeTask(PinballGame game) {
		this.game = game;
	}

	@Override
	public final void run() {
		this.game.scoreStore.openDb();
		this.game.loadResources();
	}
}
