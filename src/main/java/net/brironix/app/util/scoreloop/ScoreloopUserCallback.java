package net.brironix.app.util.scoreloop;

import com.scoreloop.client.android.core.a.RequestController;
import com.scoreloop.client.android.core.a.RequestControllerObserver;
import com.scoreloop.client.android.core.a.aa;
import com.scoreloop.client.android.core.server.StandInServer;

/**
 * Reply to a name change: onSuccess when the server took the name, onComplete when another user
 * holds it, onFailure when the server could not be reached.
 */
public abstract class ScoreloopUserCallback implements RequestControllerObserver {

	public abstract void onSuccess(aa controller);

	public abstract void onFailure();

	public abstract void onComplete();

	/**
	 * Final, so subclasses answer only through the three callbacks. The cast throws
	 * ClassCastException if a controller that is not an aa reports here.
	 */
	@Override
	public final void requestControllerDidReceiveResponse(RequestController controller) {
		onSuccess((aa) controller);
	}

	/**
	 * Only StandInServer.NameTakenException counts as a taken name. Any other error, including
	 * null, goes to onFailure.
	 */
	@Override
	public final void requestControllerDidFail(RequestController controller, Exception error) {
		if (error instanceof StandInServer.NameTakenException) {
			onComplete();
		} else {
			onFailure();
		}
	}
}
