/*
 * Game activity variant whose constructor sets the inherited isLite flag.
 */
package net.brironix.app.pinball.amazon.free;

import net.brironix.app.pinball.PinballActivity;

public class PinballLite extends PinballActivity
{
  public PinballLite()
  {
    isLite = true;
  }
}
