/*
 * Handles a world score page requested through the profile menu listener. On success it stores the
 * paging flags, refills the board's scores in place, rebuilds the entries and closes the busy
 * dialog. On failure it closes that dialog, records the error time and shows dialog 6.
 */
package net.brironix.app.pinball.hiscore;

import android.util.Log;

import java.util.List;

import net.brironix.app.util.scoreloop.ScoreloopListCallback;

final class RankPageCallback extends ScoreloopListCallback {

    private MenuChoiceListener owner;

    RankPageCallback(MenuChoiceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(com.scoreloop.client.android.core.a.x controller) {
        owner.outer.board.worldHasNext = controller.j();
        owner.outer.board.worldHasPrevious = controller.i();
        // Cleared and refilled in place, so board.scores keeps the same list object.
        owner.outer.board.scores.clear();
        for (com.scoreloop.client.android.core.c.r s : (List<com.scoreloop.client.android.core.c.r>) getItems())
            owner.outer.board.scores.add(s);

        owner.outer.board.fillEntries(owner.outer.board.scores);
        owner.outer.dismissDialog(101);
    }

    @Override
    public void onError(Exception error) {
        owner.outer.dismissDialog(101);
        owner.outer.lastErrorTime = System.currentTimeMillis();
        owner.outer.showDialog(6);
        Log.e("Hiscore", "", error);
    }
}
