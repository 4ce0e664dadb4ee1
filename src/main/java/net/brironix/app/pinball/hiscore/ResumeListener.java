package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

/**
 * Resumes the owner only while HiscoreDialogs.suppressed is set.
 */
final class ResumeListener
  implements DialogInterface.OnClickListener
{
  private HiscoreDialogs owner;

  ResumeListener(HiscoreDialogs paramHiscoreDialogs)
  {
    this.owner = paramHiscoreDialogs;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (HiscoreDialogs.suppressed)
      HiscoreDialogs.resume(this.owner);
  }
}
