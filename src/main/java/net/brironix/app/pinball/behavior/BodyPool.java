/*
 * Recycles ScheduledEvent objects. obtain reuses the oldest free event or builds a new one, fills
 * in its body, deadline and type, and tracks it as active. release moves one event back to the
 * free list, and recycleAll returns every active event at once.
 */
package net.brironix.app.pinball.behavior;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

public final class BodyPool
{
  private final ArrayList active = new ArrayList();
  private final ArrayList free = new ArrayList();

  public final ScheduledEvent obtain(Body body, long deadline, int type) {
    ScheduledEvent event;
    if (this.free.size() == 0)
    {
      event = new ScheduledEvent(this);
    }
    else
    {
      event = (ScheduledEvent)this.free.remove(0);
    }
    event.body = body;
    event.deadline = deadline;
    event.type = type;
    this.active.add(event);
    return event;
  }

  public final void recycleAll()
  {
    this.free.addAll(this.active);
    this.active.clear();
  }

  public final void release(ScheduledEvent event)
  {
    this.active.remove(event);
    this.free.add(event);
  }
}
