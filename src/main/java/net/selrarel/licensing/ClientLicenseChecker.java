/*
 * Checks for one app store client package signed with an expected certificate but older than
 * version code 300, and if found steers the user to download a newer client. checkClient drives
 * the flow. A Service opens the download page and stops itself, an Activity gets a dialog whose
 * listeners finish it, and any other context opens the page and reports MUST_UPDATE_SMART_CLIENT.
 * It returns true only when this update path is taken.
 */
package net.selrarel.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import java.util.ResourceBundle;

import net.brabelio.client.LicenseCallback;
import net.brabelio.client.UpdateAction;

public final class ClientLicenseChecker {
	private static final String STORE_CLIENT_PACKAGE = "net.smart.appstore.client";

	private static final Uri processUri = Uri
			.parse("content://net.fet.android.appstore.client.provider.SdkProcess/Processes");


	/**
	 * Compares each signing certificate's hex text with one expected string; true on the first
	 * match, false if none match or the package is absent.
	 */
	public static boolean hasValidSignature(final Context context) {
		boolean isValid = false;
		try {

			Signature[] sigs = context.getPackageManager().getPackageInfo(ClientLicenseChecker.STORE_CLIENT_PACKAGE,
					PackageManager.GET_SIGNATURES).signatures;
			for (Signature signature : sigs) {

				if (signature.toCharsString().equals("30820259308201c2a00302010202044ac035ac300d06092a864886f70d01010505003071310b3009060355040613025457310f300d0603550408130654616977616e310f300d06035504071306546169706569310f300d060355040a13066665746e6574310b3009060355040b130269743122302006035504031319636c69656e742e61707073746f72652e736d6172742e6e6574301e170d3039303932383034303335365a170d3337303231333034303335365a3071310b3009060355040613025457310f300d0603550408130654616977616e310f300d06035504071306546169706569310f300d060355040a13066665746e6574310b3009060355040b130269743122302006035504031319636c69656e742e61707073746f72652e736d6172742e6e657430819f300d06092a864886f70d010101050003818d00308189028181008c43cc4f77e5b03395b048531080cdd201045076442955f4eb51589bdb03f3b4c5aa47ba5749254282ec7bd825d6da8a4669ec1c4be876cece47f3c8a8ece800e8d648af077a45a0f7a63837b6ca2033af80a04c98185e176a62141838757cdbf5cd18bdbfdc38e3f61a42ac931f03f1df59594c86bc8ef03324b751b2fa4bb50203010001300d06092a864886f70d01010505000381810042caea4e62ad108484029a5ed7982230efada3e5326dca6f96af2ffa2a0ab9f5fd99d5994888108479f6968800d655f1790838524210524fbfee989bd8529d061f06b42c87fae6e3658c2c8b111ea4e413df95ad4ef66fdd863d014180981f236726c9583721623073c345d02b5726958edaed30bd31328b49f59a5b9f3eb0ba")) {
					return true;
				}
			}
		}
		catch (final PackageManager.NameNotFoundException e) {
			isValid = false;
		}

		return isValid;
	}

	public static boolean checkClient(final Context context, final LicenseCallback licenseCallback) {
		// A missing client fails the signature check and a client at version 300 or above fails
		// the second test, so both return false without prompting.
		if (hasValidSignature(context) && !hasMinimumVersion(context)) {
			if (context instanceof Service) {
				// No dialog here; the download page opens through a new-task intent before the
				// service stops itself.
				openDownloadPage(context);
				((Service) context).stopSelf();
			}
			else if (context instanceof Activity) {

				// A missing bundle or key throws MissingResourceException from getBundle or
				// getString.
				final ResourceBundle res = ResourceBundle
						.getBundle("net.fet.android.licensing.smart.messages");

				final String title_Cancel = res.getString("Btn.cancel");
				final String title_Continue = res.getString("Btn.continue");
				final String title_Msg = res.getString("Msg.downloadClient");
				final String message = res.getString("AppSelfPurchase.clientNeedInstall");

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title_Msg)
						.setMessage(message)
						.setPositiveButton(title_Continue, new InstallOkListener(context))
						.setNegativeButton(title_Cancel, new InstallDeclineListener(context))
						.setOnCancelListener(new InstallCancelListener(context))
						.show();
			}
			else {
				// licenseCallback must be non-null on this path.
				openDownloadPage(context);
				licenseCallback.onResult(UpdateAction.MUST_UPDATE_SMART_CLIENT, null);
			}

			// True is returned once the dialog shows, before the user chooses.
			return true;
		}
		else {
			return false;
		}

	}

	public final static void openDownloadPage(final Context context) {
		final Uri uri = Uri.parse("https://www.store-download.example/appserver/storeclient.apk");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed to start an activity from a non-activity context such as a Service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * True only when installed with versionCode at least 300; e.g. 299 gives false, 300 gives
	 * true.
	 */
	private static boolean hasMinimumVersion(final Context context) {
		final PackageManager packageManager = context.getPackageManager();

		boolean resulte = false;
		int versionCode = 0;

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(STORE_CLIENT_PACKAGE, PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;

			DebugLog.log("Smart versionCode: " + versionCode, ClientLicenseChecker.class);
		}
		catch (final PackageManager.NameNotFoundException e) {
			return false;
		}


		if (versionCode < 300) {
			DebugLog.log("Smart versionCode < 300 ", ClientLicenseChecker.class);
		}
		else {
			resulte = true;
			DebugLog.log("Smart versionCode is >= 300 ", ClientLicenseChecker.class);
		}

		return resulte;
	}
}
