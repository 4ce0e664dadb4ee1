package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

/**
 * Button handler that does nothing, so the click only closes the dialog.
 */
final class NoOpListener
  implements DialogInterface.OnClickListener
{
  private HiscoreDialogs owner;

  NoOpListener(HiscoreDialogs paramHiscoreDialogs)
  {
    this.owner = paramHiscoreDialogs;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
