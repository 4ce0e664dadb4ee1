/*
 * Holds the high-score list shown in the dialogs, for either locally stored scores or the online
 * list. switchScope resets paging, then either loads the first local page through the subclass
 * hooks or posts ReloadScoresRunnable to the activity handler. That runnable uploads offset, and
 * its callback requests the page that starts at rank; fillEntries turns the returned items into
 * RankEntry rows. Local paging moves page, while world paging moves rank by pageSize and posts
 * ReloadPageRunnable. dialogs must be set through HiscoreDialogs.setBoard before any world
 * request.
 */
package net.brironix.app.pinball.hiscore;

import android.util.Log;

import java.util.ArrayList;

import net.brironix.app.pinball.PinballActivity;
import net.brironix.app.pinball.ScoreStore;
import net.brironix.app.pinball.free.engine.DisplayConfig;
import net.brironix.app.util.scoreloop.HiscoreManager;
import net.brironix.app.util.scoreloop.ScoreloopListCallback;
import net.brironix.app.util.scoreloop.ScoreloopRankCallback;

public abstract class HiscoreBoard {

    static final String tag = HiscoreBoard.class.getSimpleName();

    protected ScoreScope scope;

    /**
     * Static, so these values are shared by every board.
     */
    public static int pageSize, textSize;

    /**
     * Sets only textSize, and pageSize is left unchanged.
     */
    public static void updateTextSize() {
        // Screens with density below 1 get the larger size, 20; all others get 15.
        if (DisplayConfig.getDensity() < 1) {
            textSize = 20;
        } else {
            textSize = 15;
        }
    }

    public HiscoreDialogs dialogs;

    /**
     * page counts from 0; totalCount is set only in LOCAL scope.
     */
    private int cursor = 0, page = 0, totalCount = 0, itemsPerPage = 10;

    protected ArrayList entries = new ArrayList();

    /**
     * First rank of the world page to request; it starts at 1.
     */
    public int rank = 1;

    public boolean worldHasNext = false, worldHasPrevious = false;

    public ArrayList scores = new ArrayList();

    /**
     * Passed with every score request; dialog 1 compares against it to choose the preselected
     * item.
     */
    public com.scoreloop.client.android.core.c.j filter = com.scoreloop.client.android.core.c.j.a();

    public static boolean isMine(com.scoreloop.client.android.core.c.r s) {
        return s.e().e().equals(
                com.scoreloop.client.android.core.c.g.a().f().e());
    }

    /**
     * Score uploaded by the next world-wide load; switchScope sets it.
     */
    long offset = 0;

    public void setItemsPerPage(int size) {
        itemsPerPage = size;
    }

    ScoreloopRankCallback uploadCallback = new ScoreUploadCallback(this);

    private Runnable requestRunnable = new ReloadScoresRunnable(this);

    private ScoreloopListCallback listCallback = new ScoreListCallback(this);

    private Runnable refreshRunnable = new ReloadPageRunnable(this);

    public abstract String getUserName();

    protected void requestScores(int first, int count) {
        HiscoreManager.requestScores(first, count, listCallback, filter);
    }

    protected abstract void loadEntries(int pageNo, int itemsPerPage, ArrayList list);

    protected final void fillEntries(final ArrayList data) {
        // An empty result leaves the existing entries, rank and page untouched.
        if (data.size() > 0) {
            entries.clear();
            int counter = 0;
            for (com.scoreloop.client.android.core.c.r s : (ArrayList<com.scoreloop.client.android.core.c.r>) data) {
                // rank takes the first returned item's value, so later paging steps from what the
                // server returned.
                if (++counter == 1) {
                    // first score
                    rank = s.c();
                }
                if (counter == data.size()) {
                    // last score
                    page = (s.c() - 1) / pageSize;
                }
                RankEntry e = new RankEntry();
                e.rank = s.c();
                e.name = s.e().f();
                e.score = String.valueOf(s.d().longValue());
                e.highlighted = HiscoreBoard.isMine(s);
                // When a row belongs to the current user and its name differs from the locally
                // stored name, the stored name is replaced by the row's name.
                if (e.highlighted) {
                    String name = ScoreStore.getInstance().getUserName();
                    if (!name.equals(e.name)) {
                        ScoreStore.getInstance().setUserName(e.name);
                    }
                }
                entries.add(e);
                Log.i(tag, e.toString());
            }
        }
    }

    public void switchScope(final ScoreScope s, final long score) {
        offset = score;
        scope = s;
        entries.clear();
        page = 0;
        rank = 1;
        switch (scope) {
            case LOCAL:
                totalCount = fetchTotalCount();
                if (totalCount > 0)
                    loadEntries(page, itemsPerPage, entries);
                break;
            case WORLD_WIDE:
                worldHasNext = false;
                worldHasPrevious = false;
                // Within 4000 ms of the last recorded error no request is posted, and entries stay
                // empty.
                if (System.currentTimeMillis() > dialogs.getLastErrorTime() + 4000) {
                    PinballActivity.instance.handler.post(requestRunnable);
                }
                break;
        }
    }

    public int getPageNumber() {
        return page + 1;
    }

    protected abstract int fetchTotalCount();

    /**
     * In LOCAL scope page is decremented without a lower bound, so callers check hasPrevious
     * first.
     */
    public void previousPage() {
        switch (scope) {
            case LOCAL:
                entries.clear();
                loadEntries(--page, itemsPerPage, entries);
                break;
            case WORLD_WIDE:
                // Clamped to 1, e.g. rank 6 minus a pageSize of 10 gives 1.
                rank -= pageSize;
                if (rank <= 0)
                    rank = 1;
                PinballActivity.instance.handler.post(refreshRunnable);
                break;
        }
    }

    public void nextPage() {
        switch (scope) {
            case LOCAL:
                entries.clear();
                loadEntries(++page, itemsPerPage, entries);
                break;
            case WORLD_WIDE:
                rank += pageSize;
                PinballActivity.instance.handler.post(refreshRunnable);
                break;
        }
    }

    public boolean hasNext() {
        boolean b = false;
        switch (scope) {
            case WORLD_WIDE:
                b = worldHasNext;
                break;
            case LOCAL:
                // More local entries exist when totalCount exceeds the earlier pages plus this
                // one, e.g. 25 > 1 * 10 + 10 is true.
                if (totalCount > page * itemsPerPage + entries.size())
                    b = true;
                break;
        }
        return b;
    }

    public boolean hasPrevious() {
        boolean b = false;
        switch (scope) {
            case WORLD_WIDE:
                b = worldHasPrevious;
                break;
            case LOCAL:
                if (page > 0)
                    b = true;
                break;
        }
        return b;
    }
}
