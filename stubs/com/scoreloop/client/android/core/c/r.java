// Stand-in for the Scoreloop SDK (not rebuilt): a score, as the game reads it.
package com.scoreloop.client.android.core.c;

/**
 * One score: its user, its result and, once the server has ranked it, its rank (0 before).
 */
public final class r {

	private final u user;
	private final Double result;
	private final int rank;

	public r(u user, Double result) {
		this(user, result, 0);
	}

	public r(u user, Double result, int rank) {
		this.user = user;
		this.result = result;
		this.rank = rank;
	}

	/** The rank, 1 for the best. */
	public int c() {
		return rank;
	}

	/** The result. */
	public Double d() {
		return result;
	}

	/** The user the score belongs to. */
	public u e() {
		return user;
	}
}
