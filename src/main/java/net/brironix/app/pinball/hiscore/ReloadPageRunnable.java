/*
 * Posted to the activity handler for world paging; it shows a busy dialog and requests pageSize
 * scores starting at the board's current rank.
 */
package net.brironix.app.pinball.hiscore;

final class ReloadPageRunnable implements Runnable {

    private HiscoreBoard owner;

    ReloadPageRunnable(HiscoreBoard owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialogs.showDialog(101);
        owner.requestScores(owner.rank, HiscoreBoard.pageSize);
    }
}
