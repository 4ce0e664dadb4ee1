/*
 * Finds installed apps that can act as licensing clients. findClients asks the package manager for
 * every installed package together with its declared providers. buildClient accepts a package only
 * when it declares all four provider authorities that AppClient derives from that package's name.
 * One specific package name is also dropped when ClientLicenseChecker.hasValidSignature returns
 * false. The result is an array that is empty when no package qualifies.
 */
package net.brabelio.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.List;

import net.selrarel.licensing.ClientLicenseChecker;

final class ClientScanner
{
  /**
   * Returns null when the package declares no providers or lacks any of the four authorities;
   * otherwise returns an AppClient labelled with the app's loaded label.
   */
  private static AppClient buildClient(PackageManager packageManager, PackageInfo packageInfo)
  {
    String packageName = packageInfo.packageName;
    String licenseAuthority = AppClient.licenseUri(packageName).getAuthority();
    String appManagedAuthority = AppClient.appManagedUri(packageName).getAuthority();
    String userInfoAuthority = AppClient.userInfoUri(packageName).getAuthority();
    String userOpenAuthority = AppClient.userOpenUri(packageName).getAuthority();
    ProviderInfo[] providers = packageInfo.providers;
    if (providers == null) {
      return null;
    }
    boolean isLicense = false;
    boolean isAppManaged = false;
    boolean isUserInfo = false;
    boolean isUserOpen = false;
    int len = providers.length;
    // Each declared authority can set at most one flag because of the continue statements, and a
    // flag that is already set is not tested again, so a duplicate authority adds nothing.
    for(int i = 0;i<len;++i){
      String authority = providers[i].authority;
      if (!isLicense) {
        if (licenseAuthority.equals(authority)){
          isLicense = true;
          continue;
        }
      }
      if (!isAppManaged) {
        if (appManagedAuthority.equals(authority)){
          isAppManaged = true;
          continue;
        }
      }
      if (!isUserInfo) {
        if (userInfoAuthority.equals(authority)){
          isUserInfo = true;
          continue;
        }
      }
      if (!isUserOpen) {
        if (userOpenAuthority.equals(authority)){
          isUserOpen = true;
          continue;
        }
      }
      // All four providers found, no need to look further
      if (isLicense && isAppManaged && isUserInfo && isUserOpen)
      {
        break;
      }
    }

    // For example, a package that declares only the license, appmanaged and userinfo providers
    // leaves isUserOpen false and gets null.
    if (isLicense && isAppManaged && isUserInfo && isUserOpen)
    {
      if (Logger.debugEnabled) {
        Logger.debug("Has client with " + packageName, ClientScanner.class);
      }
      CharSequence label = packageInfo.applicationInfo.loadLabel(packageManager);
      return new AppClient(packageName, label.toString());
    }

    return null;
  }

  static AppClient[] findClients(Context context)
  {
    ArrayList<AppClient> appClients = new ArrayList<AppClient>();
    PackageManager packageManager = context.getPackageManager();
    // 8 = PackageManager.GET_PROVIDERS
    List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(8);
    for (PackageInfo packageInfo : packageInfoList)
    {
      AppClient appClient = buildClient(packageManager, packageInfo);
      // This check runs for that one package name whatever buildClient returned, so a failed
      // signature check drops it even when it declares all four providers.
      if ("net.smart.appstore.client".equals(packageInfo.packageName) && !ClientLicenseChecker.hasValidSignature(context)) {
        Logger.error("SMart Client's signature is invalid!!", ClientScanner.class);
        continue;
      }
      if (appClient != null) {
        appClients.add(appClient);
      }
    }
    Logger.debug("所有符合四個Provider的client數目: " + appClients.size(), ClientScanner.class);
    // Because the array passed in already has the list's size, toArray fills and returns that
    // array.
    return (AppClient[])appClients.toArray(new AppClient[appClients.size()]);
  }
}
