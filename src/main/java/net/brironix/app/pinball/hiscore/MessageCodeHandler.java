/*
 * Handler that dismisses dialog 101 only when a message's arg1 equals one of the owner's
 * dialogSlots. Any other arg1, or an empty dialogSlots array, leaves it open.
 */
package net.brironix.app.pinball.hiscore;

import android.os.Handler;
import android.os.Message;

final class MessageCodeHandler extends Handler
{
  private HiscoreDialogs owner;

  MessageCodeHandler(HiscoreDialogs dialogs)
  {
    this.owner = dialogs;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    int i = 0;
    while (true)
    {
      if (i >= this.owner.dialogSlots.length)
        return;
      if (msg.arg1 == this.owner.dialogSlots[i])
        break;
      i++;
    }
    this.owner.dismissDialog(101);
  }
}
