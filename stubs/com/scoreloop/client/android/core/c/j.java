// Stand-in for the Scoreloop SDK (not rebuilt): the score search lists (leaderboard filters).
package com.scoreloop.client.android.core.c;

/**
 * A leaderboard filter. a() default and b() global rank every user's best score of all time;
 * c() ranks only scores of the last 7 days, d() only those of the last 24 hours. Each list is one
 * object, so equals() tells them apart.
 */
public final class j {

	private static final j DEFAULT = new j(0);
	private static final j GLOBAL = new j(0);
	private static final j SEVEN_DAYS = new j(7L * 24 * 60 * 60 * 1000);
	private static final j TWENTY_FOUR_HOURS = new j(24L * 60 * 60 * 1000);

	/** Age in ms of the oldest score the list ranks, 0 for no limit. */
	private final long maxAge;

	private j(long maxAge) {
		this.maxAge = maxAge;
	}

	public long getMaxAge() {
		return maxAge;
	}

	public static j a() {
		return DEFAULT;
	}

	public static j b() {
		return GLOBAL;
	}

	public static j c() {
		return SEVEN_DAYS;
	}

	public static j d() {
		return TWENTY_FOUR_HOURS;
	}
}
