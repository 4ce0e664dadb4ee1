/*
 * Handles the update dialog's negative button: it dismisses the dialog and finishes the context
 * when it is an Activity, without opening the download page.
 */
package net.selrarel.licensing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class InstallDeclineListener implements DialogInterface.OnClickListener {

	private final Context context;

	InstallDeclineListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface theDialog, final int theId) {
		theDialog.dismiss();
		if (this.context instanceof Activity) {
			((Activity) this.context).finish();
		}
	}
}
