/*
 * Level element with a magnetic swirl zone, several groups of animated sprites, and a scale that
 * doubles when all targets are hit. load reads the zone center, the radius and the sprite
 * positions from the level data, and reset and update need the sprites it creates. On each step,
 * updateBody adds to the ball's velocity a pull toward the center plus a sideways swirl, both
 * stronger nearer the center. onContact animates sprites and queues events in its own slot array,
 * which update runs after the shared kickback queue. One event hands a saved ball to the game for
 * a restart, and the other ends the doubled value returned by getScale.
 */
package net.brironix.app.pinball.behavior;

import android.graphics.Canvas;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import app.pinball.core.AnimatedSprite;
import net.brironix.app.g2d.data.ShapeData;
import net.brironix.app.g2d.polygon.Polygon;
import net.brironix.app.physics.PhysicsWorld;
import net.brironix.app.physics.UserShape;
import net.brironix.app.pinball.PhysicsBody;
import net.brironix.app.pinball.PinballBitmaps;
import net.brironix.app.pinball.layouts.LayoutAlpha;
import net.brironix.app.pinball.free.engine.BitmapHelper;

public class MagnetZone extends BaseElement {

	/**
	 * Board positions of the overlay bitmaps. Rows 0 and 1 are the same point, drawn below and
	 * above the lamps.
	 */
	private static final int[][] positions = {
		{148, 210},
		{148, 210},
		{204, 115}
	};
	private static final int[][] kickPositions = {
	    {93, 354},
	    {208, 355}
	};
	
	/**
	 * center and anchor are the same type 22 point. center is in world meters for physics, and
	 * anchor is in pixels for drawing.
	 */
	private Vector2 center = new Vector2();
    private Vector2 anchor = new Vector2();
    /**
     * Zone radius in meters, set by load from the shape's third value.
     */
    private float radius = 0;
    private AnimatedSprite[] kickers = new AnimatedSprite[2];
    /**
     * Five lamps taken from group 25 on layer 1. Every other sprite group comes from layer 0.
     */
    private AnimatedSprite[] lamps = new AnimatedSprite[5];
    private AnimatedSprite[] rings = new AnimatedSprite[3];
    private AnimatedSprite[] gates = new AnimatedSprite[3];
    private AnimatedSprite[] targets = new AnimatedSprite[3];
    /**
     * A queue separate from BaseElement's events, with null marking a free slot.
     */
    private ScheduledEvent[] zoneEvents = new ScheduledEvent[8];
    /**
     * Either 1 or 2. It becomes 2 once all targets are lit, and the type 1 event or reset sets it
     * back to 1.
     */
    private float scale = 1;
    private BodyPool zonePool = new BodyPool();
    private Polygon[] hitAreas = new Polygon[LayoutAlpha.shapes[0].length];
    
    /**
     * Stores the event in the first free slot. If all 8 slots are taken, the event is not stored.
     */
    private void addEvent(ScheduledEvent event) {
        // find free slot
        for (int i = 0; i < zoneEvents.length; i++) {
            if (zoneEvents[i] == null) {
                zoneEvents[i] = event;
                break;
            }
        }
    }
    
	@Override
	public final void reset() {
		super.reset();
        // Returning scale to 1 means a reset during a doubled period ends that period at once.
        scale = 1;
        zonePool.recycleAll();
        for (int i = 0; i < zoneEvents.length; i++) {
            zoneEvents[i] = null;
        }
        for (int i = 0; i < kickers.length; i++) {
            kickers[i].deactivate();
        }
        for (int i = 0; i < lamps.length; i++) {
            lamps[i].deactivate();
        }
        AnimatedSprite.stopAll(rings);
        AnimatedSprite.stopAll(gates);
        AnimatedSprite.stopAll(targets);
	}

	@Override
	public final void draw(Canvas canvas) {
		BitmapHelper.drawCentered(canvas, PinballBitmaps.levelThreeBitmaps[12], 
                 positions[2][0], positions[2][1]);
		// draw kickers
        for (int i = 0; i < kickers.length; i++) {
            kickers[i].draw(canvas);
        }
        // draw targets
        for (int i = 0; i < targets.length; i++) {
            targets[i].draw(canvas);
        }
        // draw the rings
        for (int i = 0; i < rings.length; i++) {
            rings[i].draw(canvas);
        }
        // draw the gates
        for (int i = 0; i < gates.length; i++) {
        	gates[i].draw(canvas);
        }
        // Effects 7 and 6 are drawn below and above bitmap 17 at the zone anchor, with the game's
        // pause state passed through.
        game.getEffect(7).draw(canvas, anchor.x, anchor.y,
                game.paused
        );
        BitmapHelper.drawCentered(canvas, PinballBitmaps.levelThreeBitmaps[17], 
                 anchor.x, anchor.y);
        game.getEffect(6).draw(canvas, anchor.x, anchor.y,
                game.paused
        );
        // choose the layer the ball is drawn on
        PhysicsBody ball = game.currentBoard.ball;
        boolean enabled = false;
        // Inside any hit area the ball is drawn as type 1; otherwise it uses its own layer.
        for (int i = 0; i < hitAreas.length; i++) {
            if (hitAreas[i].contains(ball.x, ball.y)) {
                ball.type = 1;
                enabled = true;
                break;
            }
        }
        if (!enabled) {
            ball.type = ball.layer;
        }
        // A type 0 ball is drawn under the overlay at row 0 and the lamps. Any other type is drawn
        // above the lamps but under the row 1 overlay and the plunger.
        if (ball.type == 0) {
            if (ball.dirty) {
                game.getEffect(0).draw(canvas, ball.x, ball.y, false);
                if (game.getEffect(0).finished) {
                    ball.dirty = false;
                }
            } else {
                BitmapHelper.drawCentered(canvas, PinballBitmaps.ballBitmaps[0], ball.x, ball.y);
            }
        }
        BitmapHelper.drawCentered(canvas, PinballBitmaps.levelThreeBitmaps[2], 
                 positions[0][0], positions[0][1]);
		// draw lamps
        for (int i = 0; i < lamps.length; i++) {
            lamps[i].draw(canvas);
        }
        if (ball.type > 0) {
            BitmapHelper.drawCentered(canvas, PinballBitmaps.ballBitmaps[0], ball.x, ball.y);
        }
        BitmapHelper.drawCentered(canvas, PinballBitmaps.levelThreeBitmaps[3], 
                 positions[1][0], positions[1][1]);
        game.drawPlunger(canvas);
	}

	@Override
	public final void updateBody(Body body) {
        // There is no layer check here, so any body whose position is within radius is pulled.
        Vector2 position = body.getPosition();
        float distance = (float) Math.hypot(center.x - position.x, center.y - position.y);
        if (distance <= radius) {
            tmpVecA.set(center);
            tmpVecA.sub(position).nor();
            // rotate the direction 90 degrees
            matrix.reset();
            // Rotating by +90 degrees, the opposite turn from GravityWell, maps a direction of
            // (-1, 0) to (0, -1).
            matrix.setRotate(90);
            tmpFloats[0] = tmpVecA.x;
            tmpFloats[1] = tmpVecA.y;
            matrix.mapPoints(tmpFloats);
            
            float len = radius - distance;
            // Example: with radius 2 and distance 0.5, weight is 0.75. The added velocity is then
            // 0.105 toward the center plus 0.15 along the tangent. weight falls from 1 at the
            // center to 0 at the edge.
            float weight = len / radius;

            tmpVecB.set(tmpFloats[0] * (.2f * weight), tmpFloats[1] * (.2f * weight));
            
            tmpVecA.scl(.14f * weight);
            tmpVecA.add(tmpVecB);
            Vector2 velocity = body.getLinearVelocity();
            // The push is added to the current velocity on each step, so it builds up while the
            // ball stays inside.
            velocity.add(tmpVecA);
            body.setLinearVelocity(velocity);
        }
	}

	@Override
	public final void load(ShapeData data) {
		// center
        float[] shape = data.getShapesData(0, 
                data.findShapeIndex(22))[0];
        anchor.x = shape[0];
        anchor.y = shape[1];
        center.x = PhysicsWorld.toMeters(shape[0]);
        center.y = PhysicsWorld.toWorldY(shape[1]);
        // shape[2] is taken as the radius in pixels and converted to meters.
        radius = PhysicsWorld.toMeters(shape[2]);
        // kickers
        int[] indices = data.getGroupShapeIndices(0, 16);
        kickers[0] = new AnimatedSprite(
        		PinballBitmaps.levelThreeBitmaps[8], PinballBitmaps.levelThreeBitmaps[7], kickPositions[0][0], kickPositions[0][1]);
        kickers[0].index = indices[1];
        kickers[1] = new AnimatedSprite(
        		PinballBitmaps.levelThreeBitmaps[11], PinballBitmaps.levelThreeBitmaps[10], kickPositions[1][0], kickPositions[1][1]);
        kickers[1].index = indices[2];

        // ball active areas
        for (int i = 0; i < hitAreas.length; i++) {
            hitAreas[i] = new Polygon(LayoutAlpha.shapes[0][i]);
        }
        // lamps
        indices = data.getGroupShapeIndices(1, 25);
        for (int i = 0; i < lamps.length; i++) {
            shape = data.getShapesData(1, indices[i + 1])[0];
            lamps[i] = new AnimatedSprite(
            		PinballBitmaps.levelThreeBitmaps[5], PinballBitmaps.levelThreeBitmaps[4], shape[0], shape[1]);
            lamps[i].index = indices[i + 1];
        }
        // rings
        indices = data.getGroupShapeIndices(0, 23);
        for (int i = 0; i < rings.length; i++) {
            shape = data.getShapesData(0, indices[i + 1])[0];
            rings[i] = new AnimatedSprite(
            		PinballBitmaps.levelThreeBitmaps[16], PinballBitmaps.levelThreeBitmaps[1], shape[0], shape[1]);
            rings[i].index = indices[i + 1];
        }
        // targets
        indices = data.getGroupShapeIndices(0, 24);
        for (int i = 0; i < targets.length; i++) {
            shape = data.getShapesData(0, indices[i + 1])[0];
            targets[i] = new AnimatedSprite(
            		PinballBitmaps.levelThreeBitmaps[14], PinballBitmaps.levelThreeBitmaps[13], shape[0], shape[1]);
            targets[i].index = indices[i + 1];
        }
        // gates
        indices = data.getGroupShapeIndices(0, 26);
        for (int i = 0; i < gates.length; i++) {
            shape = data.getShapesData(0, indices[i + 1])[0];
            gates[i] = new AnimatedSprite(
            		PinballBitmaps.levelThreeBitmaps[15], PinballBitmaps.levelThreeBitmaps[6], shape[0], shape[1]);
            gates[i].index = indices[i + 1];
        }

	}

	@Override
	public final void update() {
		super.update();
        // update animations
        for (int i = 0; i < kickers.length; i++) {
            kickers[i].update();
        }
        for (int i = 0; i < lamps.length; i++) {
            lamps[i].update();
        }
        AnimatedSprite.updateAll(rings);
        AnimatedSprite.updateAll(gates);
        AnimatedSprite.updateAll(targets);

        // Unlike the BaseElement queue, an event with a deadline of 0 fires on the next update
        // here.
        for (int i = 0; i < zoneEvents.length; i++) {
            if (zoneEvents[i] != null
                    && (zoneEvents[i].deadline <= System.currentTimeMillis() || zoneEvents[i].deadline == 0)) {
                switch (zoneEvents[i].type) {
                case 0:
                    // set up the saved ball and restart with it
                    game.savedBall.reset();
                    game.savedBall.index = 0;
                    game.savedBall.ballType = 2;
                    // The saved ball gets a fixed position, converted from pixels to world
                    // coordinates, plus the current ball's velocity. startGame then runs with it.
                    game.savedBall.position.set(
                            PhysicsWorld.toMeters(289), 
                            PhysicsWorld.toWorldY(163)); 
                    // set velocity
                    game.savedBall.velocity.set(game.currentBoard.ball.body.getLinearVelocity());
                    game.startGame(0, false, true);
                    break;
                case 1:
                    // Ends the doubled period and turns off all targets, so the three must be hit
                    // again.
                    scale = 1;
                    AnimatedSprite.stopAll(targets);
                    break;
                default:
                    break;
                }
                // Returns the event to its pool and clears its body, so the slot can be reused.
                zoneEvents[i].release();
                // remove from active queue
                zoneEvents[i] = null;
            }
        }

	}

	@Override
	public final boolean onContact(Contact contact, UserShape data, Body body) {
        boolean handled = false;
        
        switch (data.globalType) {
        case 5:
            // Queues a type 0 event with a deadline of 0, so the restart runs in the next update
            // rather than during contact handling.
            addEvent(zonePool.obtain(body, 0, 0));
            handled = true;
            break;
        case 16: // kickers
            for (int i = 0; i < kickers.length; i++) {
                if (kickers[i].index == data.shape) {
                    kickers[i].start(1000);
                    break;
                }
            }
            break;
        case 23: // rings
            for (int i = 0; i < rings.length; i++) {
                if (rings[i].index == data.shape) {
                    rings[i].start(2000);
                    break;
                }
            }
            break;
        case 24: // targets
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].index == data.shape) {
                    // Integer.MAX_VALUE keeps a hit target lit until stopAll turns it off.
                    targets[i].start(Integer.MAX_VALUE);  // infinite
                    break;
                }
            }
            // check whether all targets are done
            boolean ready = true;
            // ready stays true only when isExpired returns true for all three targets.
            for (int i = 0; i < targets.length; i++) {
                if (!targets[i].isExpired()) {
                    ready = false;
                    break;
                }
            }
            // With all three targets lit, the score multiplier doubles for 15 s, once: hits while
            // doubled add no timer. The type 1 event then sets it back to 1 and clears the targets.
            if (ready && scale == 1) {
                scale = 2;
                addEvent(zonePool.obtain(body, 
                        System.currentTimeMillis() + 15000, 1));
            }
            break;
        case 25: // lamps
            // Lamps react only to balls above layer 0, and each lamp hit plays sound 22. Contacts
            // on layer 0 are marked handled, so BaseElement skips them.
            int layer = PhysicsWorld.getLayer(body);
            if (layer > 0) {
                for (int i = 0; i < lamps.length; i++) {
                    if (lamps[i].index == data.shape) {
                        lamps[i].start(2000);
                        game.audio.play(22, false);
                        break;
                    }
                }
            } else {
                handled = true;
            }
            break;
        case 26: // gates
            for (int i = 0; i < gates.length; i++) {
                if (gates[i].index == data.shape) {
                    gates[i].start(2000);
                    break;
                }
            }
            break;
        default:
            handled = false;
            break;
        }
        
        if (!handled) {
        	handled = super.onContact(contact, data, body);
        }
        return handled;
	}

	@Override
	public final float getScale() {
		return scale;
	}
}
