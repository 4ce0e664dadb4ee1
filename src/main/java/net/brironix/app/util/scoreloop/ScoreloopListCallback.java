/*
 * On a response the controller's getScores() result replaces items before onSuccess runs, so
 * getItems() there returns this reply's list; on failure only the error reaches onError.
 */
package net.brironix.app.util.scoreloop;

import java.util.ArrayList;
import java.util.List;

import com.scoreloop.client.android.core.a.RequestController;
import com.scoreloop.client.android.core.a.RequestControllerObserver;
import com.scoreloop.client.android.core.a.x;
import com.scoreloop.client.android.core.c.r;

/**
 * Reply to a score list request; the loaded scores are kept for getItems() before onSuccess.
 */
public abstract class ScoreloopListCallback implements RequestControllerObserver {

	/**
	 * Holds an empty list until the first response arrives, and a failure keeps the previous list.
	 */
	private List<r> items = new ArrayList<r>();

	public List<r> getItems() {
		return items;
	}

	public abstract void onSuccess(x controller);

	public abstract void onError(Exception error);

	@Override
	public final void requestControllerDidReceiveResponse(RequestController controller) {
		items = ((x) controller).getScores();
		onSuccess((x) controller);
	}

	@Override
	public final void requestControllerDidFail(RequestController controller, Exception error) {
		onError(error);
	}
}
