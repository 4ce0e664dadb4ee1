/*
 * Keeps a RankingView so showing its dialog 1 can be deferred to whoever runs this Runnable.
 */
package net.brironix.app.pinball;

/**
 * Opens the filter dialog (1) when run.
 */
final class LeftFlipperTask implements Runnable {
	private RankingView rankingView;

	LeftFlipperTask(RankingView rankingView) {
		this.rankingView = rankingView;
	}

	@Override
	public final void run() {
        this.rankingView.dialogs.showDialog(1);
	}
}
