/*
 * Represents an installed licensing client app by package name and display label. It builds the
 * content URIs of the providers such an app exposes and asks the app's subscription provider
 * whether a user is subscribed. Each URI authority is the client's package name plus a fixed
 * suffix, so the same helpers let the scanner test which providers an app declares.
 */
package net.brabelio.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class AppClient
{
  public final String packageName;
  public final String label;

  AppClient(String packageName, String label)
  {
    this.packageName = packageName;
    this.label = label;
  }

  /**
   * The authority of this URI is packageName + ".provider.sdk.license"; ClientScanner compares it,
   * and the three below, with each provider authority the package declares.
   */
  static final Uri licenseUri(String packageName) {
    return Uri.parse("content://" + packageName + ".provider.sdk.license");
  }

  static final Uri appManagedUri(String packageName) {
    return Uri.parse("content://" + packageName + ".provider.sdk.appmanaged");
  }

  static final Uri userInfoUri(String packageName) {
    return Uri.parse("content://" + packageName + ".provider.sdk.userinfo");
  }

  static final Uri userOpenUri(String packageName) {
    return Uri.parse("content://" + packageName + ".provider.sdk.useropen");
  }

  final boolean isSubscribed(Context context, String userId) {
    Uri uri = Uri.parse("content://" + this.packageName + ".provider.sdk.subscription");
    // The user ID and the SDK version string go in the selection-arguments slot, with null
    // projection, selection and sort order.
    Cursor cursor = context.getContentResolver().query(uri, null, null, new String[] { userId, "3.0.2" }, null);
    boolean subscribed = false;
    try
    {
      // A null or empty cursor counts as not subscribed, as does any exception while reading it.
      if ((cursor == null) || (!cursor.moveToFirst()))
      {
        if (Logger.debugEnabled) {
          Logger.debug("No Subscribe Cursor.", AppClient.class);
        }
        return false;
      }
      // The provider reports an active subscription as 16
      if (cursor.getInt(0) == 16) {
        subscribed = true;
      }
      if (Logger.debugEnabled) {
        Logger.debug("Subscribed: " + subscribed, AppClient.class);
      }
      return subscribed;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      // Runs on every path, including the early returns, so the cursor is closed once the query
      // succeeded.
      if ((cursor != null) && (!cursor.isClosed())) cursor.close();
    }
  }
}
