/*
 * Supplies a key string for a given value, plainly or with a checked exception.
 */
package net.brabelio.client;

public abstract interface LicenseKeyProvider
{
  public abstract String getKey(String value);

  public abstract String getKeyChecked(String value)
      throws LicenseServerException;
}
