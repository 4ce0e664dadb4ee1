/*
 * Starts licensing through one of the found clients. With no clients, startLicensing opens a
 * download page that carries this app's package name, its version and the platform SDK level, then
 * finishes the activity. With several clients, it shows a dialog of their labels whose choice is
 * handled by ClientPickerListener; with exactly one, it goes straight to startClientActivity. The
 * shared SdkState.sdkCancel flag decides whether a given call proceeds at all.
 */
package net.brabelio.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ResourceBundle;

public final class LicensingClients
{
  /**
   * May be null or empty; both cases lead to the download page.
   */
  final AppClient[] clients;
  private final String inAppPurchaseId;

  LicensingClients(AppClient[] clients, String inAppPurchaseId)
  {
    this.clients = clients;
    this.inAppPurchaseId = inAppPurchaseId;
  }

  public final void startLicensing(Activity activity, String licensedBroadcast)
  {
    if ((this.clients == null) || (this.clients.length == 0))
    {
      // No licensing client installed: open the client download page instead
      StringBuilder urlBuilder = new StringBuilder();
      String packageName = activity.getPackageName();
      String appVersion = SdkState.getAppVersion(activity, packageName);
      String version = Build.VERSION.SDK;
      urlBuilder.append("http://www.licensing.example/ckserver/download_client");
      // The query passes the package name, the app version from SdkState and Build.VERSION.SDK as
      // pkg, appv and aver.
      urlBuilder.append("?pkg=").append(packageName);
      urlBuilder.append("&appv=").append(appVersion);
      urlBuilder.append("&aver=").append(version);
      Logger.debug("downloadClient Uri: " + urlBuilder.toString(), getClass());
      Uri uri = Uri.parse(urlBuilder.toString());
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      // FLAG_ACTIVITY_NEW_TASK
      intent.addFlags(268435456);
      activity.startActivity(intent);
      // The calling activity is closed once the page has been launched.
      activity.finish();
      return;
    }
    // The flag toggles on every call, so every second call stops here
    if (SdkState.sdkCancel)
    {
      Logger.debug("sdk_cancel is true, so stop licensing.", getClass());
      SdkState.sdkCancel = false;
      return;
    }
    Logger.debug("sdk_cancel is false, so go on licensing.", getClass());
    SdkState.sdkCancel = true;
    // The list is non-empty here, so any length other than 1 means there are several clients to
    // choose from.
    if (this.clients.length != 1)
    {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
      // The dialog title comes from the S_Club_Message key of the messages resource bundle.
      dialogBuilder.setTitle(ResourceBundle.getBundle("net.fet.android.licensing.smart.messages").getString("S_Club_Message"));
      String[] labels = new String[this.clients.length];
      for (int i = 0; i < labels.length; i++) {
        labels[i] = this.clients[i].label;
      }
      dialogBuilder.setItems(labels, new ClientPickerListener(this, activity, licensedBroadcast));
      dialogBuilder.show();
      return;
    }
    startClientActivity(activity, this.clients[0], licensedBroadcast);
  }

  public final void startClientActivity(Context context, AppClient client, String licensedBroadcast)
  {
    String purchaseId = this.inAppPurchaseId;
    Logger.debug("startActivityForLicensing by Client[" + client.packageName + "]", client.getClass());
    Intent intent = new Intent();
    // The action is the client's package name plus ".ACTION.LICENSING"; for example, a client
    // "a.b" gets "a.b.ACTION.LICENSING".
    intent.setAction(new StringBuilder(String.valueOf(client.packageName)).append(".ACTION.LICENSING").toString());
    // The client receives this app's package name and the SDK version string, plus the optional
    // broadcast name and purchase ID below.
    intent.putExtra("package_name", context.getPackageName());
    intent.putExtra("sdk_version", "3.0.2");
    if (licensedBroadcast != null) {
      intent.putExtra("licensed_broadcast", licensedBroadcast);
    }
    // A purchase ID that is empty or only whitespace is not sent.
    if ((purchaseId != null) && (purchaseId.trim().length() > 0)) {
      intent.putExtra("in_app_purchase_id", purchaseId);
    }
    context.startActivity(intent);
  }
  
  @Override
  public final String toString()
  {
    // A null client array is reported as size 0.
    return "Client size: " + (this.clients == null ? 0 : this.clients.length) + ", InAppPurchaseId: " + this.inAppPurchaseId;
  }
}
