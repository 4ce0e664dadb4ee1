/*
 * Checked exception for licensing failures, with or without a message.
 */
package net.brabelio.client;

public final class LicenseException
  extends Exception
{
  public LicenseException() {}
  
  public LicenseException(String message)
  {
    super(message);
  }
}
