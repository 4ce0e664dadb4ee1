/*
 * Closes menu dialog 2 first. Item 0 then shows dialog 101 and requests the default score page
 * with the board's filter, and item 1 opens dialog 3. Other items only close the menu.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

import net.brironix.app.util.scoreloop.HiscoreManager;

final class MenuChoiceListener
  implements DialogInterface.OnClickListener
{
  final HiscoreDialogs outer;

  MenuChoiceListener(HiscoreDialogs dialogs)
  {
    this.outer = dialogs;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.outer.dismissDialog(2);
    switch (which)
    {
    default:
      break;
    case 0:
      this.outer.showDialog(101);
      HiscoreManager.requestDefaultScores(HiscoreBoard.pageSize, new RankPageCallback(this), this.outer.board.filter);
      break;
    case 1:
      this.outer.showDialog(3);
    }
  }
}
