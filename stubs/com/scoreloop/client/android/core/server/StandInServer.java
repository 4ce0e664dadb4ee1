// Stand-in for the Scoreloop game server (not rebuilt): keeps the users and the scores submitted
// in this process and ranks them; this device's user (id, name) stays between starts of the app.
// Tests may use addUser, addScore, setOnline and reset.
package com.scoreloop.client.android.core.server;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.scoreloop.client.android.core.c.g;
import com.scoreloop.client.android.core.c.j;
import com.scoreloop.client.android.core.c.r;
import com.scoreloop.client.android.core.c.u;

/**
 * Each user is ranked by the best of his scores that the search list admits; equal results rank
 * by the earlier submission.
 */
public final class StandInServer {

	/** The reply to a name that another user holds. */
	public static final class NameTakenException extends Exception {
		public NameTakenException(String name) {
			super("name already taken: " + name);
		}
	}

	private static final class Submission {
		final String userId;
		final double result;
		final long time;

		Submission(String userId, double result, long time) {
			this.userId = userId;
			this.result = result;
			this.time = time;
		}
	}

	/** User names by id. */
	private static final Map<String, String> names = new LinkedHashMap<String, String>();

	private static final List<Submission> submissions = new ArrayList<Submission>();

	private static int nextId = 1;

	private static boolean online = true;

	private StandInServer() {
	}

	/** Test hook: adds another user holding the name (the name is not checked). */
	public static synchronized u addUser(String name) {
		String id = String.valueOf(nextId++);
		names.put(id, name);
		return new u(id, name);
	}

	/** Test hook: a score of the user, as if he had submitted it. */
	public static synchronized void addScore(u user, long result) {
		submissions.add(new Submission(user.e(), result, System.currentTimeMillis()));
	}

	/** Test hook: false makes every request fail as without a connection. */
	public static synchronized void setOnline(boolean online) {
		StandInServer.online = online;
	}

	/** Test hook: forgets every user and score, goes online; the session gets a new user. */
	public static synchronized void reset() {
		names.clear();
		submissions.clear();
		nextId = 1;
		online = true;
		device().edit().clear().commit();
		g.clear();
	}

	/**
	 * The server keeps this device's user (id and name) between two starts of the app; the
	 * stand-in keeps them in the app's data.
	 */
	private static SharedPreferences device() {
		return ActivityThread.currentApplication().getSharedPreferences("scoreloop", Context.MODE_PRIVATE);
	}

	/** This device's user, for a new session: the one it had, else a new one with a name of its own. */
	public static synchronized u register() {
		String id = device().getString("id", String.valueOf(nextId));
		nextId = Math.max(nextId, Integer.parseInt(id) + 1);
		String name = device().getString("name", "player" + id);
		device().edit().putString("id", id).putString("name", name).commit();
		names.put(id, name);
		return new u(id, name);
	}

	private static void connect() throws IOException {
		if (!online) {
			throw new IOException("no connection");
		}
	}

	/** Every ranked user's best score under the search list, best first, ranks from 1. */
	public static synchronized List<r> ranking(j searchList) throws IOException {
		connect();
		long oldest = searchList.getMaxAge() == 0 ? Long.MIN_VALUE
				: System.currentTimeMillis() - searchList.getMaxAge();
		final Map<String, Submission> best = new HashMap<String, Submission>();
		for (Submission s : submissions) {
			if (s.time < oldest) {
				continue;
			}
			Submission b = best.get(s.userId);
			if (b == null || s.result > b.result) {
				best.put(s.userId, s);
			}
		}
		final List<Submission> order = new ArrayList<Submission>(best.values());
		Collections.sort(order, new Comparator<Submission>() {
			@Override
			public int compare(Submission a, Submission b) {
				if (a.result != b.result) {
					return a.result > b.result ? -1 : 1;
				}
				return submissions.indexOf(a) - submissions.indexOf(b);
			}
		});
		List<r> ranked = new ArrayList<r>();
		for (Submission s : order) {
			ranked.add(new r(new u(s.userId, names.get(s.userId)), Double.valueOf(s.result),
					ranked.size() + 1));
		}
		return ranked;
	}

	/** Keeps the score; the reply is the score with the user's rank of all time. */
	public static synchronized r submitScore(String userId, double result) throws IOException {
		connect();
		submissions.add(new Submission(userId, result, System.currentTimeMillis()));
		int rank = 0;
		for (r s : ranking(j.a())) {
			if (s.e().e().equals(userId)) {
				rank = s.c();
			}
		}
		return new r(new u(userId, names.get(userId)), Double.valueOf(result), rank);
	}

	/** Gives the user the name, unless another user holds it. */
	public static synchronized void updateUser(String userId, String name)
			throws IOException, NameTakenException {
		connect();
		for (Map.Entry<String, String> e : names.entrySet()) {
			if (!e.getKey().equals(userId) && e.getValue().equals(name)) {
				throw new NameTakenException(name);
			}
		}
		names.put(userId, name);
		if (userId.equals(device().getString("id", null))) {
			device().edit().putString("name", name).commit();
		}
	}
}
