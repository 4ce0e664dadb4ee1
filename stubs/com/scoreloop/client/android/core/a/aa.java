// Stand-in for the Scoreloop SDK (not rebuilt): the user controller.
package com.scoreloop.client.android.core.a;

import com.scoreloop.client.android.core.c.u;
import com.scoreloop.client.android.core.server.StandInServer;

/**
 * Sends the user's name to the server. A name another user holds is refused with
 * StandInServer.NameTakenException.
 */
public final class aa extends RequestController {

	private u user;

	public aa(RequestControllerObserver observer) {
		super(observer);
	}

	public void setUser(u user) {
		this.user = user;
	}

	public void submitUser() {
		final String id = user.e();
		final String name = user.f();
		send(new Request() {
			@Override
			public void run() throws Exception {
				StandInServer.updateUser(id, name);
			}
		});
	}

	/** The user. */
	public u i() {
		return user;
	}
}
