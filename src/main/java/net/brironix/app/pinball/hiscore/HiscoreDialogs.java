/*
 * Creates, shows and dismisses the activity-managed dialogs used around high scores, keyed by
 * fixed ids. Each dialog's buttons are bound to listener classes that reach back into this object.
 * Id 101 is the busy dialog: each show takes a fresh id from 101 upward, stores it in a free one
 * of four slots and schedules a dismiss five minutes later, and dismissing 101 closes every
 * slotted dialog. Callbacks write lastErrorTime, and HiscoreBoard reads it to hold back world
 * requests.
 */
package net.brironix.app.pinball.hiscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.brironix.app.pinball.free.R;

public class HiscoreDialogs {

    private static final String tag = HiscoreDialogs.class.getSimpleName();

    HiscoreBoard board;

    /**
     * Static flag changed through setSuppressed; NameSubmitCallback clears it after a successful
     * name change.
     */
    static boolean suppressed = false;

    public static void setSuppressed(boolean suppressed) {
        HiscoreDialogs.suppressed = suppressed;
    }

    /**
     * After a failed upload in the post-game name flow: back to the game, as the Back button of
     * the name entry does.
     */
    static void resume(HiscoreDialogs owner) {
        // Passing a null dialog and 0 works because that listener's onClick reads neither
        // argument.
        new CancelNameEntryListener(owner).onClick(null, 0);
    }

    /**
     * Grows with every busy dialog, so the ids run 101, 102, 103 and are never reused.
     */
    private int nextId = 0;

    /**
     * Ids of busy dialogs now shown; 0 marks a free slot.
     */
    int[] dialogSlots = new int[4];

    long lastErrorTime = 0;

    private Activity activity;

    public HiscoreDialogs(Activity activity) {
        this.activity = activity;
    }

    /**
     * Receives the delayed dismiss messages, which carry the busy dialog id in arg1.
     */
    Handler timeoutHandler = new MessageCodeHandler(this);

    public long getLastErrorTime() {
        return lastErrorTime;
    }

    public void showDialog(int id) {
        // create temporary key on the fly
        if (id == 101) {
            int realId = 101 + (nextId++);
            // If all four slots are taken, the new id is shown without a slot and without a
            // timeout.
            for (int i = 0; i < dialogSlots.length; ++i) {
                if (dialogSlots[i] == 0) {
                    dialogSlots[i] = realId;
                    Message dismiss = Message.obtain();
                    dismiss.arg1 = realId;
                    // 5 * 60 * 1000 = 300000 ms, five minutes.
                    timeoutHandler.sendMessageDelayed(dismiss, 5 * 60 * 1000);
                    break;
                }
            }
            id = realId;
        }
        try {
            // Exceptions from the activity are logged and not rethrown.
            this.activity.showDialog(id);
        } catch (Exception e) {
            Log.e(tag, "", e);
        }
    }

    /**
     * The link goes both ways, so board callbacks reach the dialogs through board.dialogs.
     */
    public void setBoard(final HiscoreBoard board) {
        this.board = board;
        board.dialogs = this;
    }

    public void dismissDialog(int id) {
        if (id == 101) {
            for (int i = 0; i < dialogSlots.length; ++i) {
                // Each slotted id is dismissed and its slot freed, even if the dismiss throws.
                if (dialogSlots[i] > 0) {
                    Log.i(tag, "dismiss dialog: " + dialogSlots[i]);
                    try {
                        activity.dismissDialog(dialogSlots[i]);
                    } catch (Exception e) {
                        Log.e(tag, "", e);
                    }
                    dialogSlots[i] = 0;
                }
            }
        } else {
            try {
                activity.dismissDialog(id);
            } catch (Exception e) {
                Log.e(tag, "", e);
            }
        }
    }

    public Dialog createDialog(int id) {
        // 101.. are temp key for parallel loading dialogs
        if (id >= 101) {
            id = 101;
        }

        Dialog result = null;
        switch (id) {
            // Ids 0, 6 and 4 show the same no-connection message but attach different listeners to
            // OK.
            case 0:
                result =
                        new AlertDialog.Builder(activity).setMessage(R.string.NET_NO_CONNECTION).setPositiveButton("OK",
                                new NoOpListener(this)).create();
                break;
            case 3: {
                final View textEntryView =
                        LayoutInflater.from(this.activity).inflate(R.layout.alert_dialog_text_entry, null);
                TextView usernameView = (TextView) textEntryView.findViewById(R.id.username_view);
                EditText usernameEdit = (EditText) textEntryView.findViewById(R.id.username_edit);

                usernameView.setText(R.string.NET_PROFILE_NAME_TEXT);
                usernameEdit.setText(board.getUserName());
                result =
                        new AlertDialog.Builder(activity).setTitle(R.string.NET_PROFILE_NAME_TITLE)
                                .setView(textEntryView)
                                .setPositiveButton("OK", new NameSubmitListener(this, usernameEdit)).create();
                break;
            }
            case 6:
                result =
                        new AlertDialog.Builder(activity).setMessage(R.string.NET_NO_CONNECTION).setPositiveButton("OK",
                                new DismissListener(this)).create();
                break;
            case 4:
                result =
                        new AlertDialog.Builder(activity).setMessage(R.string.NET_NO_CONNECTION).setPositiveButton("OK",
                                new ResumeListener(this)).create();
                break;
            case 7: {
                final View textEntryView =
                        LayoutInflater.from(this.activity).inflate(R.layout.alert_dialog_text_entry, null);
                TextView usernameView = (TextView) textEntryView.findViewById(R.id.username_view);
                EditText usernameEdit = (EditText) textEntryView.findViewById(R.id.username_edit);

                usernameView.setText(R.string.NET_PROFILE_NAME_TEXT);
                usernameEdit.setText(board.getUserName());
                result =
                        new AlertDialog.Builder(activity).setTitle(R.string.NET_PROFILE_NAME_TITLE)
                                .setView(textEntryView)
                                .setPositiveButton("OK", new NameConfirmListener(this, usernameEdit))
                                .setNegativeButton("Back", new CancelNameEntryListener(this)).create();
                // Not cancelable, so the name flow ends only through OK or Back.
                result.setCancelable(false);
                break;
            }
            case 5:
                result =
                        new AlertDialog.Builder(activity).setMessage(R.string.NET_NAME_EXIST).setPositiveButton("OK",
                                new RetryConfirmListener(this)).create();
                result.setCancelable(false);
                break;
            case 101:
                // Not cancelable; it closes through dismissDialog(101) or the five-minute timeout.
                result = new ProgressDialog(this.activity);
                ((ProgressDialog) result).setCancelable(false);
                ((ProgressDialog) result).setMessage(this.activity.getString(R.string.NET_WAIT));
                break;
            case 1:
                // Preselects the item that matches the board's current filter; a filter that
                // matches none selects 0.
                int index = 0;
                if (board.filter.equals(com.scoreloop.client.android.core.c.j.b())) {
                    index = 0;
                } else if (board.filter.equals(com.scoreloop.client.android.core.c.j.d())) {
                    index = 1;
                } else if (board.filter.equals(com.scoreloop.client.android.core.c.j.c())) {
                    index = 2;
                }
                result =
                        new AlertDialog.Builder(activity).setTitle(R.string.NET_FILTER_TITLE)
                                .setSingleChoiceItems(R.array.searchlist, index, new DifficultyListener(this)).create();
                break;
            case 2:
                result =
                        new AlertDialog.Builder(activity).setTitle(R.string.NET_PROFILE_TITLE)
                                .setItems(R.array.me, new MenuChoiceListener(this)).create();
                break;
            // Unknown ids return null.
            default:
        }
        return result;
    }
}
