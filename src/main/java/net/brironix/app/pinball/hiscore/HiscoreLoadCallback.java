/*
 * Receives a world score page requested from the difficulty chooser. On success it stores the
 * paging flags, copies the items into a new list used as the board's scores, logs each one,
 * rebuilds the entries and closes the busy dialog. On error it closes the busy dialog, shows
 * no-connection dialog 6 and records the error time.
 */
package net.brironix.app.pinball.hiscore;

import android.util.Log;

import java.util.ArrayList;

import net.brironix.app.util.scoreloop.ScoreloopListCallback;

final class HiscoreLoadCallback extends ScoreloopListCallback {

    private DifficultyListener owner;

    HiscoreLoadCallback(DifficultyListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(com.scoreloop.client.android.core.a.x controller) {
        owner.outer.board.worldHasNext = controller.j();
        owner.outer.board.worldHasPrevious = controller.i();
        // A fresh list replaces board.scores instead of the old one being refilled.
        ArrayList<com.scoreloop.client.android.core.c.r> loaded =
                new ArrayList<com.scoreloop.client.android.core.c.r>(getItems());
        owner.outer.board.scores = loaded;
        for (com.scoreloop.client.android.core.c.r s : loaded) {
            boolean mine = HiscoreBoard.isMine(s);
            Log.i("Hiscore", (mine ? "MyRank:" : "") + s.c() + ". " + s.e().f() + " " + s.d());
        }
        owner.outer.board.fillEntries(loaded);
        owner.outer.dismissDialog(101);
    }

    @Override
    public void onError(Exception error) {
        owner.outer.dismissDialog(101);
        owner.outer.showDialog(6);
        // The error time makes switchScope skip world requests for 4 seconds after an error.
        owner.outer.lastErrorTime = System.currentTimeMillis();
        Log.e("Hiscore", "", error);
    }
}
