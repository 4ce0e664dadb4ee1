/*
 * Waits ten seconds and, if the request is still pending, reports code 0 with null data for the
 * request's client.
 */
package net.brabelio.client;

final class TimeoutThread
        extends Thread
{
  private PendingRequest checker;
  private final LicenseCallback2 callback;

  TimeoutThread(PendingRequest pendingRequest, LicenseCallback2 callback)
  {
    this.checker = pendingRequest;
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // An interruption ends the wait early, and the pending check still runs.
      sleep(10000L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    if (this.checker.isPending())
    {
      if (Logger.debugEnabled) {
        Logger.debug("Time out!!", AppClient.class);
      }
      this.callback.onResult(0, this.checker.client, null);
    }
  }
}
