/*
 * Handles the update dialog being cancelled, such as by the back key: it dismisses the dialog and
 * finishes the context when it is an Activity, opening no download page.
 */
package net.selrarel.licensing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnCancelListener {

	private final Context context;

	InstallCancelListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onCancel(final DialogInterface theDialog) {
		theDialog.dismiss();
		if (this.context instanceof Activity) {
			((Activity) this.context).finish();
		}
	}
}
