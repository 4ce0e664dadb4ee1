// Stand-in for the Scoreloop SDK (not rebuilt): the session of this device.
package com.scoreloop.client.android.core.c;

import com.scoreloop.client.android.core.server.StandInServer;

/**
 * The session: made on first use, when the server gives this device its user.
 */
public final class g {

	private static g instance = null;

	private final u user;

	private g(u user) {
		this.user = user;
	}

	public static synchronized g a() {
		if (instance == null) {
			instance = new g(StandInServer.register());
		}
		return instance;
	}

	/** The current user (this device's). */
	public u f() {
		return user;
	}

	/** Drops the session, so the next a() registers a new user (StandInServer.reset). */
	public static synchronized void clear() {
		instance = null;
	}
}
