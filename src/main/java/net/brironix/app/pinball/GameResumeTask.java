package net.brironix.app.pinball;

/**
 * Resumes the settings before calling back into the game.
 */
final class GameResumeTask implements Runnable {
	private PinballGame game;

	GameResumeTask(PinballGame game) {
		this.game = game;
	}

	@Override
	public final void run() {
		this.game.settings.resume();
		PinballGame.access$000(this.game);
	}
}
