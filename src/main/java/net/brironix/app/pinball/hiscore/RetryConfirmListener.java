/*
 * On click, shows dialog 7 on its owner only while the static HiscoreDialogs.suppressed flag is
 * set. Otherwise the click has no effect.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

final class RetryConfirmListener
  implements DialogInterface.OnClickListener
{
  private HiscoreDialogs owner;

  RetryConfirmListener(HiscoreDialogs dialogs)
  {
    this.owner = dialogs;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (HiscoreDialogs.suppressed)
      this.owner.showDialog(7);
  }
}
