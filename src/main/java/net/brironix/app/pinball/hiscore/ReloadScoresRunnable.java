/*
 * Posted to the activity handler when world scope opens. After a GC request and a yield it shows
 * the busy dialog and uploads the board's offset score; the upload callback then loads the list.
 */
package net.brironix.app.pinball.hiscore;

import net.brironix.app.util.scoreloop.HiscoreManager;

final class ReloadScoresRunnable implements Runnable {

    private HiscoreBoard owner;

    ReloadScoresRunnable(HiscoreBoard owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        System.gc();
        Thread.yield();

        owner.dialogs.showDialog(101);

        HiscoreManager.submitScore(owner.offset, owner.uploadCallback);
    }
}
