/*
 * Click listener with an empty onClick. It only keeps the HiscoreDialogs passed to its
 * constructor.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

final class DismissListener
  implements DialogInterface.OnClickListener
{
  private HiscoreDialogs owner;

  DismissListener(HiscoreDialogs dialogs)
  {
    this.owner = dialogs;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
