/*
 * Handles the update dialog's positive button: it dismisses the dialog, opens the client download
 * page through ClientLicenseChecker, then finishes the context when it is an Activity.
 */
package net.selrarel.licensing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class InstallOkListener implements DialogInterface.OnClickListener {

	private final Context context;

	InstallOkListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface theDialog, final int theId) {
		theDialog.dismiss();
		ClientLicenseChecker.openDownloadPage(this.context);
		if (this.context instanceof Activity) {
			((Activity) this.context).finish();
		}
	}
}
