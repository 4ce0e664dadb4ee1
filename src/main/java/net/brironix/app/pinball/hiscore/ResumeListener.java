/*
 * On click, calls HiscoreDialogs.resume with its owner, but only while the static
 * HiscoreDialogs.suppressed flag is true. Otherwise the click does nothing.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

final class ResumeListener
  implements DialogInterface.OnClickListener
{
  private HiscoreDialogs owner;

  ResumeListener(HiscoreDialogs dialogs)
  {
    this.owner = dialogs;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (HiscoreDialogs.suppressed)
      HiscoreDialogs.resume(this.owner);
  }
}
