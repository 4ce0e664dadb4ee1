/*
 * Handles the result of a name change started by NameSubmitListener. Success renames the player's
 * loaded score and shown row, updates ScoreStore and closes dialogs 101 and 3. Failure hands
 * oldName back to the Scoreloop client, records lastErrorTime and shows dialog 4. onComplete also
 * hands back oldName, then shows dialog 5.
 */
package net.brironix.app.pinball.hiscore;

import com.scoreloop.client.android.core.a.aa;

import java.util.ArrayList;

import net.brironix.app.util.scoreloop.HiscoreManager;
import net.brironix.app.util.scoreloop.ScoreloopUserCallback;

final class RankCallback extends ScoreloopUserCallback {
  private NameSubmitListener listener;

  RankCallback(NameSubmitListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onFailure() {
    com.scoreloop.client.android.core.c.g.a().f().c(HiscoreManager.oldName);
    this.listener.outer.dismissDialog(101);
    this.listener.outer.lastErrorTime = System.currentTimeMillis();
    this.listener.outer.showDialog(4);
  }

  @Override
  public final void onSuccess(aa response) {
    // i counts the scores before the player's own, so board.entries must follow the order of
    // board.scores. The row is renamed only if that index exists, and the loop stops at the first
    // own score.
    int i = 0;
    // Rename the player's own entry in the loaded scores and in the shown list
    for (com.scoreloop.client.android.core.c.r score : (ArrayList<com.scoreloop.client.android.core.c.r>) this.listener.outer.board.scores) {
      if (!HiscoreBoard.isMine(score)) {
        i++;
        continue;
      }
      score.e().c(HiscoreManager.newName);
      net.brironix.app.pinball.ScoreStore.getInstance().setUserName(HiscoreManager.newName);
      if (this.listener.outer.board.entries.size() > i)
        ((RankEntry)this.listener.outer.board.entries.get(i)).name = HiscoreManager.newName;
      break;
    }
    this.listener.outer.dismissDialog(101);
    this.listener.outer.dismissDialog(3);
  }

  @Override
  public final void onComplete() {
    com.scoreloop.client.android.core.c.g.a().f().c(HiscoreManager.oldName);
    this.listener.outer.dismissDialog(101);
    this.listener.outer.showDialog(5);
  }
}
