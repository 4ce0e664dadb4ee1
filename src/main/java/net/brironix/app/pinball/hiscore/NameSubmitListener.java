/*
 * Same flow as the name confirm: shows dialog 101 and submits nameField's text through
 * changeUserName. Here RankCallback handles the result, and on success it renames the player's row
 * in the loaded board.
 */
package net.brironix.app.pinball.hiscore;

import android.content.DialogInterface;
import android.widget.EditText;

import net.brironix.app.util.scoreloop.HiscoreManager;

final class NameSubmitListener implements DialogInterface.OnClickListener
{
  final HiscoreDialogs outer;
  private final EditText nameField;

  NameSubmitListener(HiscoreDialogs dialogs, EditText nameField)
  {
    this.outer = dialogs;
    this.nameField = nameField;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.outer.showDialog(101);
    HiscoreManager.changeUserName(this.nameField.getText().toString(), new RankCallback(this));
  }
}
