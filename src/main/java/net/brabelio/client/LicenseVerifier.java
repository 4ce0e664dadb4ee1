/*
 * Checks a signed license response from a client before any of its contents are used.
 * verifyLicense first verifies a DSA signature over the raw response bytes with the stored public
 * key. It then parses the bytes into a LicenseResponse and compares its fields with this device
 * and app: Android ID, package name, and optionally user ID, IMEI, ICCID, start date and expiry
 * date. The last gate, verifyInAppPurchases, applies the same kinds of checks per purchase item
 * when a purchase ID is set. Only a response that passes every check is returned; any failure
 * gives null.
 */
package net.brabelio.client;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class LicenseVerifier
{
  private final PublicKey publicKey;
  private final String androidId;
  private final String packageName;
  private final String versionName;
  /**
   * Compared with each purchase item's purchaseId; while it is null, the in-app purchase checks
   * pass without looking at the items.
   */
  final String purchaseId;
  final LicenseCallback settings;

  LicenseVerifier(PublicKey publicKey, String androidId, String packageName, String versionName, LicenseCallback settings)
  {
    this.publicKey = publicKey;
    this.androidId = androidId;
    this.packageName = packageName;
    this.versionName = versionName;
    this.purchaseId = null;
    this.settings = settings;
  }

  /**
   * When purchaseId is set, the method scans for items with that purchaseId. A matching item that
   * fails a check sets the result to false and the loop moves on, so a later matching item can
   * still succeed. A null or empty item list, or no matching item, gives false.
   */
  private boolean verifyInAppPurchases(LicenseResponse response, String userId, String imei, String iccid, int verifyByUserId)
  {
    boolean verifyInAppPurchase=true;
    if(this.purchaseId!=null)
    {
      verifyInAppPurchase=false;
      List<PurchaseItem> itemList = response.purchaseItems;
      if ((itemList != null) && (itemList.size() != 0))
      {
        for (PurchaseItem item : itemList)
        {
          Logger.debug("verifyInAppPurchaseLicense...", getClass());
          Logger.debug("aspl.verifyByUserId=" + item.verifyByUserId, getClass());
          Logger.debug("aspl.verifyByIMEI=" + item.verifyByImei, getClass());
          Logger.debug("aspl.verifyByICCID=" + item.verifyByIccid, getClass());
          Logger.debug("aspl.verifyByVersion=" + item.verifyByVersion, getClass());
          Logger.debug("aspl.verifyByExp=" + item.verifyByExp, getClass());
          if (this.purchaseId.equals(item.purchaseId))
          {
            verifyInAppPurchase=true;
            // The user-ID test applies only when the caller passes 1 and the item asks for it; a
            // null ID on either side then fails the item.
            if (verifyByUserId == 1)
            {
              Logger.debug("verifyByUserId...", getClass());
              if ((item.verifyByUserId) && ((response.userId == null) || (userId == null) || (!userId.equalsIgnoreCase(response.userId))))
              {
                Logger.debug("verifyByUserId Fail", getClass());
                verifyInAppPurchase=false;
                continue;
              }
            }
            // verifyLicense has already replaced a null imei or iccid with "0", so these equals
            // calls are never made on null.
            if ((item.verifyByImei) && (!imei.equals(response.imei)))
            {
              Logger.debug("verifyByIMEI Fail", getClass());
              verifyInAppPurchase=false;
              continue;
            }
            if ((item.verifyByIccid) && (!iccid.equals(response.iccid)))
            {
              Logger.debug("verifyByICCID Fail", getClass());
              verifyInAppPurchase=false;
              continue;
            }
            if ((item.verifyByVersion) && (!this.versionName.equals(response.versionName)))
            {
              Logger.debug("verifyByVersion Fail", getClass());
              verifyInAppPurchase=false;
              continue;
            }
            boolean notExpired;
            if (item.verifyByExp)
            {
              // A missing expiry date or time zone counts as not expired. Dates are compared as
              // yyyy-MM-dd strings, which sort the same way as the dates they name, and an expiry
              // equal to today still passes.
              if ((item.expiryDate == null) || (item.timeZone == null))
              {
                notExpired = true;
              }
              else
              {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(item.timeZone);
                String today = dateFormat.format(new Date());
                String expiryDate = item.expiryDate;
                notExpired = false;
                if (expiryDate.compareTo(today) >= 0) {
                  notExpired = true;
                }
              }
            }
            else {
              notExpired = true;
            }
            if (notExpired)
            {
              // The first matching item that passes every enabled check ends the scan with true.
              return true;
            }
            verifyInAppPurchase=false;
          }
        }
      }
    }
    return verifyInAppPurchase;
  }

  /**
   * Returns false for null input, a failed verification, an invalid key or a malformed signature.
   * A missing DSA algorithm instead propagates as a RuntimeException.
   */
  private boolean verifySignature(byte[] signature, byte[] data)
  {
    boolean bool = false;
    if ((signature != null) && (data != null)) {
      try
      {
        Signature signatureVerifier = Signature.getInstance("DSA");
        signatureVerifier.initVerify(this.publicKey);
        signatureVerifier.update(data);
        if (signatureVerifier.verify(signature)) {
          bool = true;
        } else {
          Logger.error("Signature verification failed.", AppClient.class);
        }
      }
      catch (InvalidKeyException e) {
        Logger.error("InvalidKeyException", AppClient.class);
      } catch (SignatureException e) {
        Logger.exception("SignatureException", e, AppClient.class);
      }catch (NoSuchAlgorithmException e){
        Logger.error("NoSuchAlgorithmException", AppClient.class);
        throw new RuntimeException(e);
      }
    }
    return bool;
  }

  public final LicenseResponse verifyLicense(String userId, String imei, String iccid, byte[] responseData, byte[] signedData, int verifyByUserId)
  {
    LicenseResponse response=null;
    // The argument order is swapped on purpose: signedData holds the signature and responseData
    // holds the bytes that were signed.
    if (verifySignature(signedData, responseData))
    {
      try {
        // A parse failure returns null at once, before any field is compared.
        LicenseResponse licenseResponse = LicenseResponse.parse(responseData);
        if (Logger.debugEnabled) {
          Logger.debug("ResponseData: " + licenseResponse.toString(), LicenseVerifier.class);
        }
        response=licenseResponse;
      }
      catch (Exception e)
      {
        if (Logger.errorEnabled) {
          Logger.exception("Could not parse response.", e, LicenseVerifier.class);
        }
        return null;
      }
      // A response without an Android ID passes this test; one that has an ID must equal this
      // device's.
      if ((response.androidId == null) || (response.androidId.equals(this.androidId)))
      {
        // Unlike the Android ID, the package name must be present and must match exactly.
        if ((response.packageName == null) || (!response.packageName.equals(this.packageName)))
        {
          if (Logger.debugEnabled) {
            Logger.debug("Package name doesn't match.", LicenseVerifier.class);
          }
          response = null;
        }
        else if ((!response.verifyByUserId) || (verifyByUserId != 1) || ((response.userId != null) && (userId != null) && (userId.equalsIgnoreCase(response.userId))))
        {
          // Null IMEI and ICCID become "0", so a response carrying "0" matches a device without
          // them, and the equals calls below cannot throw.
          if (imei == null) {
            imei = "0";
          }
          if (iccid == null) {
            iccid = "0";
          }
          if (response.verifyByImei) {
            if (!imei.equals(response.imei))
            {
              if (Logger.debugEnabled) {
                Logger.debug("IMEI don't match.", LicenseVerifier.class);
              }
              response = null;
              return response;
            }
          }
          if (response.verifyByIccid)
          {
            if (!iccid.equals(response.iccid))
            {
              if (Logger.debugEnabled) {
                Logger.debug("ICCID don't match.", LicenseVerifier.class);
              }
              response = null;
              return response;
            }
          }
          String today;
          // The date is judged in the response's time zone, falling back to Asia/Taipei. A start
          // date later than today's yyyy-MM-dd string rejects the response, while a start of today
          // passes.
          if (response.startDate != null)
          {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            TimeZone zone = response.timeZone;
            if (zone == null) {
              zone = TimeZone.getTimeZone("Asia/Taipei");
            }
            dateFormat.setTimeZone(zone);
            today = dateFormat.format(new Date());
            if (response.startDate.compareTo(today) > 0)
            {
              response = null;
              return response;
            }
          }
          if (response.expiryDate != null)
          {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            TimeZone zone = response.timeZone;
            if (zone == null) {
              zone = TimeZone.getTimeZone("Asia/Taipei");
            }
            dateFormat.setTimeZone(zone);
            today = dateFormat.format(new Date());
            // Only an expiry strictly earlier than today rejects, so the expiry day itself is
            // still valid.
            if (response.expiryDate.compareTo(today) < 0)
            {
              response = null;
              return response;
            }
          }
          // The in-app purchase check is the last gate; a failure here discards a response that
          // passed everything else.
          boolean verifyInAppPurchase = verifyInAppPurchases(response, userId, imei, iccid, verifyByUserId);
          Logger.debug("verifyInAppPurchase " + (verifyInAppPurchase ? "success" : "fail"), getClass());
          if (verifyInAppPurchase) {
            return response;
          } else {
            return null;
          }
        }
        else
        {
          Logger.debug("User ID don't match.", LicenseVerifier.class);
          response = null;
        }
      }
      else
      {
        if (Logger.debugEnabled) {
          Logger.debug("AndroidId doesn't match.", LicenseVerifier.class);
        }
        response = null;
      }
    }
    else
    {
      Logger.debug("verifySignature fail", getClass());
    }
    return response;
  }
}
