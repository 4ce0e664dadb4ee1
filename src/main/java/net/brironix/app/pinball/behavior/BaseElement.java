/*
 * Base behaviour for a board's game elements. It handles the contact types that every board shares
 * and runs a small queue of timed events. onContact moves the ball into the INIT phase when it
 * reaches the lost zone. On a kickback shape, onContact stops the ball and queues a release event,
 * and update fires that event when it is due by playing a sound and relaunching the ball. The
 * subclasses shown override these hooks and call the super versions, so the shared cases keep
 * working. reset empties the queue and recycles the pooled events.
 */
package net.brironix.app.pinball.behavior;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import net.brironix.app.g2d.geometry.GeometryUtil;
import net.brironix.app.g2d.data.ShapeData;
import net.brironix.app.pinball.BodyPhase;
import net.brironix.app.pinball.PinballGame;
import net.brironix.app.physics.UserShape;

/**
 * Default implementation for the game elements contact response
 */
public abstract class BaseElement {
    
	private static final String TAG = BaseElement.class.getSimpleName();
	protected PinballGame game;
    /**
     * Scratch objects shared with subclasses. Each use overwrites them, so no value may be kept in
     * them from one call to the next.
     */
    protected Matrix matrix = new Matrix();
    protected Vector2 tmpVecA = new Vector2();
    protected Vector2 tmpVecB = new Vector2();
    protected float[] tmpFloats = new float[2];
    private BodyPool pool = new BodyPool();
    /**
     * Holds up to 8 pending events, and a null slot is free. onContact stores each new kickback
     * event in the first free slot.
     */
    private ScheduledEvent[] events = new ScheduledEvent[8];
    
	public void reset() {
        pool.recycleAll();
        for (int i = 0; i < events.length; i++) {
            events[i] = null;
        }
	}
	
	public abstract void draw(Canvas canvas);
	public void updateBody(Body body) {}
	public abstract void load(ShapeData data);
	 
	public final void setGame(PinballGame game) {
        this.game = game;
    }

	/**
	 * Always returns false, so a bounce is never reported as handled.
	 */
	public boolean onBounce(Contact contact, UserShape data, Body body) {
		// Bounce is used as the upward impulse strength; zero or negative bounce gives no kick.
		// The ±10% jitter keeps bounces from repeating exactly.
		if (data.bounce > 0) {
            tmpVecA.set(0, data.bounce * GeometryUtil.randomFloat(.9f, 1.1f));
            body.applyLinearImpulse(tmpVecA, body.getPosition(), true);
        }
        return false;
	}

	public void update() {
        for (int i = 0; i < events.length; i++) {
            // An event whose deadline is 0 never fires here. Any other event fires on the first
            // update at or after its deadline.
            if (events[i] != null && events[i].deadline != 0
                    && events[i].deadline <= System.currentTimeMillis() )
            {
                switch (events[i].type) {
                case 1:  // SCHEDULED_RELEASE
                    game.audio.play(6, false);
                    // Launches the ball held by the kickback again, with a random launch velocity
                    // between 10 and 12.
                    game.setLaunchVelocity(events[i].body,
                            GeometryUtil.randomFloat(10, 12));
                    break;
                default:
                    break;
                }

                // return event to pool and remove from active queue
                events[i].release();
                // Clearing the slot after the release frees it for the next kickback.
                events[i] = null;
            }
        }
	}

	public float getScale(){
		return 1.f;
	}

	public boolean onContact(Contact contact, UserShape data, Body body) {
        boolean handled = false;

        switch (data.globalType) {
        case 6:  // LostZone
            game.currentBoard.ball.setPhase(BodyPhase.INIT);
            game.flickSoundPlayed = false;
            handled = true;
            break;
        case 10: // KickBack
            // check if this event is already scheduled
            boolean scheduled = false;
            // A ball may have only one pending event. A ball already waiting in the kickback is
            // ignored until its event fires, so it is not stopped or queued twice.
            for (int i = 0; i < events.length; i++) {
                if (events[i] != null && events[i].body == body) {
                    scheduled = true;
                    break;
                }
            }
            if (!scheduled) {
                // stop the ball
                body.setLinearVelocity(tmpVecA.set(0, 0));
                // schedule the event
                float delay = game.getCurrentLevel().getShapesAttrs(data.layer, data.shape)[4];
                // convert seconds to msecs
                long deadline = System.currentTimeMillis() + (int)(delay * 1000);
                // Example: if attribute 4 is 1.5 seconds, the deadline is 1500 ms from now. The
                // int cast drops any fraction of a millisecond.
                ScheduledEvent event = pool.obtain(
                        body, deadline, 1);     
                // find free slot
                for (int i = 0; i < events.length; i++) {
                    if (events[i] == null) {
                        events[i] = event;
                        break;
                    }
                }
            }
            handled = true;
            break;
        default:
            // A false result tells the caller this contact was not handled here.
            handled = false;
            break;
        }
        return handled;
	}
    
}
