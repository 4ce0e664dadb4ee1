// Stand-in for the Scoreloop SDK (not rebuilt): the score controller.
package com.scoreloop.client.android.core.a;

import com.scoreloop.client.android.core.c.r;
import com.scoreloop.client.android.core.server.StandInServer;

/**
 * Submits one score; after the reply, i() is the score as the server ranked it.
 */
public final class m extends RequestController {

	private r score;

	public m(RequestControllerObserver observer) {
		super(observer);
	}

	public void submitScore(final r score) {
		this.score = score;
		send(new Request() {
			@Override
			public void run() throws Exception {
				m.this.score = StandInServer.submitScore(score.e().e(), score.d().doubleValue());
			}
		});
	}

	/** The score. */
	public r i() {
		return score;
	}
}
