/*
 * On click, shows dialog 101 and sends the text typed in nameField to
 * HiscoreManager.changeUserName. A NameSubmitCallback built from this listener receives the
 * result.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;
import android.widget.EditText;

import net.brironix.app.util.scoreloop.HiscoreManager;

final class NameConfirmListener implements DialogInterface.OnClickListener
{
  final HiscoreDialogs outer;
  private final EditText nameField;

  NameConfirmListener(HiscoreDialogs dialogs, EditText nameField)
  {
    this.outer = dialogs;
    this.nameField = nameField;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.outer.showDialog(101);
    HiscoreManager.changeUserName(this.nameField.getText().toString(), new NameSubmitCallback(this));
  }
}
