/*
 * Runnable that yields the thread twice, then asks the HiscoreDialogs reached through three owner
 * links to show dialog 5.
 */
package net.brironix.app.pinball.hiscore;

final class DelayedAction implements Runnable
{
  private WaitForDialogRunnable owner;

  DelayedAction(WaitForDialogRunnable waiter)
  {
    this.owner = waiter;
  }

  @Override
  public final void run()
  {
    Thread.yield();
    Thread.yield();
    this.owner.owner.owner.outer.showDialog(5);
  }
}
