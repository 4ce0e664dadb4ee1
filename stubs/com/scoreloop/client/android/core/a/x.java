// Stand-in for the Scoreloop SDK (not rebuilt): the scores (list) controller.
package com.scoreloop.client.android.core.a;

import java.util.ArrayList;
import java.util.List;

import com.scoreloop.client.android.core.c.j;
import com.scoreloop.client.android.core.c.r;
import com.scoreloop.client.android.core.c.u;
import com.scoreloop.client.android.core.server.StandInServer;

/**
 * Loads one range of ranked scores under a search list.
 */
public final class x extends RequestController {

	private j searchList = j.a();
	private List<r> scores = new ArrayList<r>();
	private boolean hasNext = false;
	private boolean hasPrevious = false;

	public x(RequestControllerObserver observer) {
		super(observer);
	}

	public void setSearchList(j searchList) {
		this.searchList = searchList;
	}

	/** Loads count scores from rank first (1 is the best). */
	public void loadRangeAtRank(final int first, final int count) {
		send(new Request() {
			@Override
			public void run() throws Exception {
				fill(StandInServer.ranking(searchList), first, count);
			}
		});
	}

	/** Loads count scores around the user's rank; from rank 1 when the user has no score. */
	public void loadRangeForUser(final u user, final int count) {
		send(new Request() {
			@Override
			public void run() throws Exception {
				List<r> all = StandInServer.ranking(searchList);
				int rank = 1;
				for (r s : all) {
					if (s.e().e().equals(user.e())) {
						rank = s.c();
						break;
					}
				}
				fill(all, Math.max(1, rank - count / 2), count);
			}
		});
	}

	private void fill(List<r> all, int first, int count) {
		int from = Math.min(Math.max(first, 1) - 1, all.size());
		int to = Math.min(from + count, all.size());
		scores = new ArrayList<r>(all.subList(from, to));
		hasPrevious = from > 0;
		hasNext = to < all.size();
	}

	/** The scores of the last range loaded. */
	public List<r> getScores() {
		return scores;
	}

	/** True when scores lie after the loaded range. */
	public boolean j() {
		return hasNext;
	}

	/** True when scores lie before the loaded range. */
	public boolean i() {
		return hasPrevious;
	}
}
