/*
 * Handles pages requested by HiscoreBoard.requestScores. On success it stores the next and
 * previous flags, refills scores in place, rebuilds the entries and closes the busy dialog. On
 * failure it closes that dialog and shows dialog 6 without recording an error time.
 */
package net.brironix.app.pinball.hiscore;

import java.util.List;

import net.brironix.app.util.scoreloop.ScoreloopListCallback;

final class ScoreListCallback extends ScoreloopListCallback {

    private HiscoreBoard owner;

    ScoreListCallback(HiscoreBoard owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(com.scoreloop.client.android.core.a.x controller) {
        owner.worldHasNext = controller.j();
        owner.worldHasPrevious = controller.i();
        owner.scores.clear();
        for (com.scoreloop.client.android.core.c.r s : (List<com.scoreloop.client.android.core.c.r>) getItems())
            owner.scores.add(s);

        owner.fillEntries(owner.scores);
        owner.dialogs.dismissDialog(101);
    }

    @Override
    public void onError(Exception error) {
        owner.dialogs.dismissDialog(101);
        owner.dialogs.showDialog(6);
    }
}
