package net.brironix.app.util.scoreloop;

import com.scoreloop.client.android.core.a.aa;
import com.scoreloop.client.android.core.a.m;
import com.scoreloop.client.android.core.a.x;
import com.scoreloop.client.android.core.c.g;
import com.scoreloop.client.android.core.c.j;
import com.scoreloop.client.android.core.c.r;
import com.scoreloop.client.android.core.c.u;

/**
 * The game's requests to the Scoreloop server; every reply comes later, on the main thread, to
 * the callback.
 */
public final class HiscoreManager {

	/** The user's name before the last changeUserName, put back by callers when it fails. */
	public static String oldName;

	/** The name asked for by the last changeUserName. */
	public static String newName;

	/**
	 * Static requests only.
	 */
	private HiscoreManager() {
	}

	/** count scores from rank first (1 is the best) under filter. */
	public static void requestScores(int first, int count, ScoreloopListCallback cb, j filter) {
		// Each request gets its own controller, which reports to cb.
		x controller = new x(cb);
		controller.setSearchList(filter);
		controller.loadRangeAtRank(first, count);
	}

	/** count scores around the current user's rank under filter. */
	public static void requestDefaultScores(int count, ScoreloopListCallback cb, j filter) {
		x controller = new x(cb);
		controller.setSearchList(filter);
		controller.loadRangeForUser(g.a().f(), count);
	}

	/** Submits score as the current user's. */
	public static void submitScore(long score, ScoreloopRankCallback cb) {
		// The long score is boxed as a Double, so values past 2^53 lose precision.
		new m(cb).submitScore(new r(g.a().f(), Double.valueOf(score)));
	}

	/** Gives the current user the name at once and sends it; oldName keeps the name before. */
	public static void changeUserName(String name, ScoreloopUserCallback cb) {
		u user = g.a().f();
		// oldName and newName are static, so a second call before the first reply overwrites them.
		oldName = user.f();
		newName = name;
		user.c(name);
		aa controller = new aa(cb);
		controller.setUser(user);
		controller.submitUser();
	}
}
