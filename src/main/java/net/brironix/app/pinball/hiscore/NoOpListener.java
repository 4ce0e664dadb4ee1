/*
 * Click listener with an empty onClick. It keeps the HiscoreDialogs passed to its constructor.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;

final class NoOpListener
  implements DialogInterface.OnClickListener
{
  private HiscoreDialogs owner;

  NoOpListener(HiscoreDialogs dialogs)
  {
    this.owner = dialogs;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
