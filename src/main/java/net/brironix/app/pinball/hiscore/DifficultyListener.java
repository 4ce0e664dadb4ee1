/*
 * Maps the clicked item 0, 1 or 2 to a Scoreloop search filter stored on the board. It then closes
 * dialog 1, shows dialog 101 and requests the first score page with that filter. Any other item
 * keeps the previous filter but still reloads.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

import net.brironix.app.util.scoreloop.HiscoreManager;

final class DifficultyListener
  implements DialogInterface.OnClickListener
{
  final HiscoreDialogs outer;

  DifficultyListener(HiscoreDialogs dialogs)
  {
    this.outer = dialogs;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
    default:
      break;
    case 0:
      this.outer.board.filter = com.scoreloop.client.android.core.c.j.b();
      break;
    case 1:
      this.outer.board.filter = com.scoreloop.client.android.core.c.j.d();
      break;
    case 2:
      this.outer.board.filter = com.scoreloop.client.android.core.c.j.c();
    }
    this.outer.dismissDialog(1);
    this.outer.showDialog(101);
    HiscoreManager.requestScores(1, HiscoreBoard.pageSize, new HiscoreLoadCallback(this), this.outer.board.filter);
  }
}
