/*
 * Pooled record of one pending timed action. It holds the ball it acts on, a deadline compared
 * against System.currentTimeMillis, a type code and extra fields, and release hands it back to the
 * pool that created it.
 */
package net.brironix.app.pinball.behavior;

import com.badlogic.gdx.physics.box2d.Body;

// scheduled event data
public final class ScheduledEvent {
    
    long deadline = 0;
    Body body;
    int type;
    Object userData;

    float scratchX;
    float scratchY;
    float scratchZ;
    
    private BodyPool pool; 
    
    ScheduledEvent(BodyPool pool) {
        this.pool = pool;
    }

    public final void release() {
        pool.release(this);
        userData = null;
        body = null;
    }
    
}
