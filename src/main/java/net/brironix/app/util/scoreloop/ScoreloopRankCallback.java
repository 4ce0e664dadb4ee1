/*
 * On a response the controller is cast to m and its i() result is stored before onSuccess runs, so
 * getScoreResult() already returns it there; on failure only the error reaches onError.
 */
package net.brironix.app.util.scoreloop;

import com.scoreloop.client.android.core.a.RequestController;
import com.scoreloop.client.android.core.a.RequestControllerObserver;
import com.scoreloop.client.android.core.a.m;
import com.scoreloop.client.android.core.c.r;

/**
 * Reply to a score upload; the ranked score is kept for getScoreResult() before onSuccess.
 */
public abstract class ScoreloopRankCallback implements RequestControllerObserver {

	/**
	 * Stays null until the first response, and a failure keeps the previous result.
	 */
	private r scoreResult;

	public r getScoreResult() {
		return scoreResult;
	}

	public abstract void onSuccess(m controller);

	public abstract void onError(Exception error);

	@Override
	public final void requestControllerDidReceiveResponse(RequestController controller) {
		scoreResult = ((m) controller).i();
		onSuccess((m) controller);
	}

	@Override
	public final void requestControllerDidFail(RequestController controller, Exception error) {
		onError(error);
	}
}
