package net.brironix.app.pinball;

import net.brironix.app.pinball.hiscore.HiscoreDialogs;

/**
 * Turns on HiscoreDialogs suppression and shows dialog 7, the name entry.
 */
final class StartMusicTask implements Runnable {
	private PinballGame game;

	StartMusicTask(PinballGame game) {
		this.game = game;
	}

	@Override
	public final void run() {
		HiscoreDialogs.setSuppressed(true);
        this.game.rankingView.dialogs.showDialog(7);
	}
}
