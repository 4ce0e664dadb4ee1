package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;
import android.widget.EditText;

import net.brironix.app.util.scoreloop.HiscoreManager;

/**
 * Sends the typed name through HiscoreManager and lets NameSubmitCallback handle the reply. Dialog
 * 101 is shown first so it is up before any reply arrives.
 */
final class NameConfirmListener implements DialogInterface.OnClickListener
{
  final HiscoreDialogs outer;
  private final EditText nameField;

  NameConfirmListener(HiscoreDialogs paramHiscoreDialogs, EditText paramEditText)
  {
    this.outer = paramHiscoreDialogs;
    this.nameField = paramEditText;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.outer.showDialog(101);
    HiscoreManager.changeUserName(this.nameField.getText().toString(), new NameSubmitCallback(this));
  }
}
