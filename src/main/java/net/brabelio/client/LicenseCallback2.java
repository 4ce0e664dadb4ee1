/*
 * Receives a response code, the client involved and the parsed license data.
 */
package net.brabelio.client;

interface LicenseCallback2 {

    public void onResult(int responseCode, AppClient client, LicenseResponse responseData);

}
