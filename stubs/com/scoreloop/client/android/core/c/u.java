// Stand-in for the Scoreloop SDK (not rebuilt): a leaderboard user, as the game reads it.
package com.scoreloop.client.android.core.c;

/**
 * A user of the leaderboard: an id given by the server and a display name.
 */
public final class u {

	private final String id;
	private String name;

	public u(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The user's id. */
	public String e() {
		return id;
	}

	/** The user's name. */
	public String f() {
		return name;
	}

	/** Sets the name on this object only; the server learns it through a.aa. */
	public void c(String name) {
		this.name = name;
	}
}
