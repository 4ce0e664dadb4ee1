/*
 * Follows a score upload. On success it logs the result and requests the page at the board's rank,
 * leaving the list callback to close the busy dialog; on failure it closes that dialog and shows
 * dialog 6.
 */
package net.brironix.app.pinball.hiscore;

import android.util.Log;

import net.brironix.app.util.scoreloop.ScoreloopRankCallback;

final class ScoreUploadCallback extends ScoreloopRankCallback {

    private HiscoreBoard owner;

    ScoreUploadCallback(HiscoreBoard owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(com.scoreloop.client.android.core.a.m result) {
        Log.d(HiscoreBoard.tag, "uploaded score is: " + getScoreResult().d()
                + " for " + result.i().e().f());
        owner.requestScores(owner.rank, HiscoreBoard.pageSize);
    }

    @Override
    public void onError(Exception error) {
        // dismiss "busy"
        owner.dialogs.dismissDialog(101);
        owner.dialogs.showDialog(6);
        Log.e(HiscoreBoard.tag, "requestControllerDidFail", error);
    }
}
