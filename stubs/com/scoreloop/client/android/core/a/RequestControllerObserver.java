// Stand-in for the Scoreloop SDK (not rebuilt): receives the reply of a request controller.
package com.scoreloop.client.android.core.a;

public interface RequestControllerObserver {

	void requestControllerDidReceiveResponse(RequestController controller);

	void requestControllerDidFail(RequestController controller, Exception error);
}
