package net.brironix.app.pinball.hiscore;

import android.util.Log;

import java.util.ArrayList;

import net.brironix.app.util.scoreloop.ScoreloopListCallback;

/**
 * Replaces the board's score list with a fresh copy of the loaded items and then closes every busy
 * dialog.
 */
final class HiscoreLoadCallback extends ScoreloopListCallback {

    private DifficultyListener owner;

    HiscoreLoadCallback(DifficultyListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(com.scoreloop.client.android.core.a.x r) {
        owner.outer.board.worldHasNext = r.j();
        owner.outer.board.worldHasPrevious = r.i();
        ArrayList<com.scoreloop.client.android.core.c.r> l =
                new ArrayList<com.scoreloop.client.android.core.c.r>(getItems());
        owner.outer.board.scores = l;
        for (com.scoreloop.client.android.core.c.r s : l) {
            boolean mine = HiscoreBoard.isMine(s);
            Log.i("Hiscore", (mine ? "MyRank:" : "") + s.c() + ". " + s.e().f() + " " + s.d());
        }
        owner.outer.board.fillEntries(l);
        owner.outer.dismissDialog(101);
    }

    @Override
    public void onError(Exception error) {
        owner.outer.dismissDialog(101);
        owner.outer.showDialog(6);
        // The timestamp makes switchScope skip world requests for 4 seconds after an error.
        owner.outer.timestamp = System.currentTimeMillis();
        Log.e("Hiscore", "", error);
    }
}
