// Stand-in for the Scoreloop SDK (not rebuilt): base of the request controllers.
package com.scoreloop.client.android.core.a;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends a request to the stand-in server. As with the network, the reply comes later: the request
 * runs in a message posted to the main looper, and then the observer hears of it there.
 */
public abstract class RequestController {

	/** The work of one request; it throws when the server refuses or cannot be reached. */
	protected interface Request {
		void run() throws Exception;
	}

	private final RequestControllerObserver observer;

	protected RequestController(RequestControllerObserver observer) {
		this.observer = observer;
	}

	protected final void send(final Request request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					request.run();
				} catch (Exception e) {
					observer.requestControllerDidFail(RequestController.this, e);
					return;
				}
				observer.requestControllerDidReceiveResponse(RequestController.this);
			}
		});
	}
}
