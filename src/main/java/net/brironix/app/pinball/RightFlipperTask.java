package net.brironix.app.pinball;

/**
 * Opens the profile dialog (2) when run.
 */
final class RightFlipperTask implements Runnable {
	private RankingView rankingView;

	RightFlipperTask(RankingView rankingView) {
		this.rankingView = rankingView;
	}

	@Override
	public final void run() {
        this.rankingView.dialogs.showDialog(2);
	}
}
