/*
 * Level element that adds a gravity well, animated targets, a lever and hit effects on top of the
 * shared contact handling. load reads shape positions from the level data and builds the sprites
 * and hit-area polygons. It must run before reset, draw or update, because all three dereference
 * those sprites. On each physics step, updateBody turns world gravity along a tangent around the
 * well for balls on a raised layer, and gives fast upward balls a fixed upward speed in two zones.
 * onContact starts animations or lights effects and passes any contact it leaves unhandled to
 * BaseElement. draw paints the board in a fixed order so the ball appears above or below the
 * overlays.
 */
package net.brironix.app.pinball.behavior;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import app.pinball.core.AnimatedSprite;
import app.pinball.core.WorldScale;
import net.brironix.app.animation.Animation;
import net.brironix.app.g2d.data.ShapeData;
import net.brironix.app.g2d.polygon.Polygon;
import net.brironix.app.physics.PhysicsWorld;
import net.brironix.app.physics.UserShape;
import net.brironix.app.pinball.PhysicsBody;
import net.brironix.app.pinball.PinballBitmaps;
import net.brironix.app.pinball.layouts.LayoutBeta;
import net.brironix.app.pinball.free.engine.BitmapHelper;

public class GravityWell extends BaseElement {

	private static final String TAG = GravityWell.class.getSimpleName();
	/**
	 * Board positions for overlay bitmaps and the top targets, picked by row index in draw and
	 * load.
	 */
	private static final int[][] POSITIONS = {
        {97, 345},
        {202, 345},
        {118, 173},
        {149, 134},
        {142, 135},
        {157, 134},
        {185, 72},
        {287, 440}
    };
	/**
	 * Capture radius of the well in meters, which load converts from 43 pixels.
	 */
	private float radius;
	private AnimatedSprite lever;
	// scheduled events
    private ScheduledEvent[] events2 = new ScheduledEvent[8];
    private BodyPool pool2 = new BodyPool();
    /**
     * Three effect slots, one for each shape in ids. active marks a slot whose effect is playing,
     * and kickPoints holds where that effect is drawn.
     */
    private boolean[] active = new boolean[3];
    private float[][] kickPoints = new float[3][2];
	// jin bi
    private int[] ids = new int[3];
    /**
     * Well center in world meters, with y converted by toWorldY, so it can be compared directly
     * with body positions.
     */
    private final Vector2 center = new Vector2();
    private Filter filter = new Filter();
    private AnimatedSprite[] leftTargets = new AnimatedSprite[3];
    private AnimatedSprite[] rightTargets = new AnimatedSprite[3];
    private AnimatedSprite[] topTargets = new AnimatedSprite[2];
    /**
     * One polygon for each shape in LayoutBeta.shapes[0]. While the ball is inside one, draw
     * paints it on the top layer.
     */
    private Polygon[] hitAreas = new Polygon[LayoutBeta.shapes[0].length];
    /**
     * Created in the first reset, not in load. Both onContact type 28 and draw read it, so reset
     * must run once before either.
     */
    private Animation[] effects = null;
 	/**
 	 * Rectangles checked against the ball's x and y by the speed rule in updateBody.
 	 */
 	private final RectF leftZone = new RectF(26, 313, 40, 368);
    private final RectF rightZone = new RectF(29, 173, 45, 219);
    
    @Override
    public final void reset() {
    	super.reset();
    	// The effects are created only once; later resets reuse the same objects.
    	if (effects == null) {
            effects = new Animation[3];
            for (int i = 0; i < effects.length; i++) {
            	effects[i] = new Animation();
                effects[i].setAnimation(1);
            }
        }
        pool2.recycleAll();
        for (int i = 0; i < events2.length; i++) {
            events2[i] = null;
        }
        for (int i = 0; i < active.length; i++) {
            active[i] = false;
        }
        for (int i = 0; i < leftTargets.length; i++) {
            // Needs the sprites created by load, otherwise this call throws a
            // NullPointerException.
            leftTargets[i].deactivate();
        }
        for (int i = 0; i < rightTargets.length; i++) {
            rightTargets[i].deactivate();
        }
        for (int i = 0; i < topTargets.length; i++) {
            topTargets[i].deactivate();
        }
        lever.deactivate();
    }
    
    @Override
    public final void draw(Canvas canvas) {
    	for (int i = 0; i < rightTargets.length; i++) {
            rightTargets[i].draw(canvas);
        }
        for (int i = 0; i < leftTargets.length; i++) {
            leftTargets[i].draw(canvas);
        }
        lever.draw(canvas);
        // choose the layer the ball is drawn on
        PhysicsBody ball = game.currentBoard.ball;
        boolean enabled = false;
        // Inside a hit area the ball is drawn on the top layer (type 2). Area 1 counts only when
        // the ball's layer is non-zero, so a ball on the lowest layer passing under it stays
        // below.
        for (int i = 0; i < hitAreas.length; i++) {
            if (hitAreas[i].contains(ball.x, ball.y)
                    && (i != 1 || (i == 1 && ball.layer != 0))) {
                ball.type = 2;
                enabled = true;
                break;
            }
        }
        if (!enabled) {
            ball.type = ball.layer;
        }
        // Drawing order sets the depth. A type 0 ball goes under bitmaps 11 and 17, and a type 1
        // ball goes between those and bitmap 12. A type 2 ball goes above the top targets but
        // below the plunger and bitmap 6.
        if (ball.type == 0) {
            // While dirty is set, effect 0 is drawn at the ball in place of the ball bitmap. Once
            // the effect finishes, the flag clears and the plain ball returns.
            if (ball.dirty) {
                game.getEffect(0).draw(canvas, ball.x, ball.y, false);
                if (game.getEffect(0).finished) {
                    ball.dirty = false;
                }
            } else {
                BitmapHelper.drawCentered(canvas, PinballBitmaps.ballBitmaps[0], ball.x, ball.y);
            }
        }
        BitmapHelper.drawCentered(canvas, PinballBitmaps.levelTwoBitmaps[11],                 
        		POSITIONS[2][0], POSITIONS[2][1]);
        BitmapHelper.drawCentered(canvas, PinballBitmaps.levelTwoBitmaps[17],                 
                61, 279);
        if (ball.type == 1) {
            BitmapHelper.drawCentered(canvas, PinballBitmaps.ballBitmaps[0], ball.x, ball.y);
        }
        BitmapHelper.drawCentered(canvas, PinballBitmaps.levelTwoBitmaps[12],                 
                POSITIONS[3][0], POSITIONS[3][1]);
        for (int i = 0; i < topTargets.length; i++) {
            topTargets[i].draw(canvas);
        }
        if (ball.type == 2) {
            BitmapHelper.drawCentered(canvas, PinballBitmaps.ballBitmaps[0], ball.x, ball.y);
        }
        game.drawPlunger(canvas);
        BitmapHelper.drawCentered(canvas, PinballBitmaps.levelTwoBitmaps[6],                 
                 POSITIONS[7][0], POSITIONS[7][1]);
        
        // draw the hit animations
        for (int i = 0; i < active.length; i++) {
            // An effect plays once for each contact, and its slot turns off when it finishes. It
            // is passed game.paused, so it holds while the game is paused.
            if (active[i]) {
                effects[i].draw(canvas, kickPoints[i][0], kickPoints[i][1], 
                        game.paused
                );
                if (effects[i].finished) {
                    active[i] = false;
                }
            }
        }
    }
    
    @Override
    public final void updateBody(Body body) {
    	// check ball position
        PhysicsBody b = (PhysicsBody) body.getUserData();
        // Refreshes b from the body first, because the layer and x,y checks below read b.
        b.updateFromBody();
        boolean captured = false;
        // The well pulls only balls whose layer is above zero; a ball on layer 0 passes
        // under it with normal gravity.
        if (b.layer > 0) {
            Vector2 position = body.getPosition();
            // Both points are in meters, so the distance can be compared directly with radius.
            float distance = (float) Math.hypot(center.x - position.x, center.y - position.y);
            if (distance < radius) {
                captured = true;
                tmpVecA.set(center);
                tmpVecA.sub(position).nor();
                // rotate gravity 90 degrees
                matrix.reset();
                // Rotating the unit vector that points toward the center by -90 degrees gives a
                // tangent, and gravity is set along it at 0.8 of normal strength. Example: a ball
                // due east of the center has direction (-1, 0), which maps to (0, 1), so gravity
                // becomes (0, 0.8 × gravity).
                matrix.setRotate(-90);
                tmpFloats[0] = tmpVecA.x;
                tmpFloats[1] = tmpVecA.y;
                matrix.mapPoints(tmpFloats);
                
                tmpVecB.set(tmpFloats[0] * WorldScale.gravity * .8f, 
                        tmpFloats[1] * WorldScale.gravity * .8f);
                // World gravity is global. The value set for this body acts on every body until
                // the next updateBody call changes it.
                body.getWorld().setGravity(tmpVecB);
            }
        }
        if (!captured) {
            // standard gravity
            body.getWorld().setGravity(tmpVecB.set(0, -WorldScale.gravity));
        }
        // compute ball velocity
        Vector2 velocity = body.getLinearVelocity();
        if (leftZone.contains(b.x, b.y) || rightZone.contains(b.x, b.y)) {
            // a fast ball moving upwards gets a fixed vertical velocity
            if (velocity.len() > 7.2000003f && velocity.y > 0) {
                body.setLinearVelocity(tmpVecA.set(velocity.x, 12));
            }
        }
    }
    
    @Override
    public final void load(ShapeData data) {
        // The well center comes from the first point of the type 17 shape, converted from pixels
        // to world meters.
        int jointIndex = data.findShapeIndex(17);
        center.x = PhysicsWorld.toMeters(
                data.getShapesData(0, jointIndex)[0][0]);
        center.y = PhysicsWorld.toWorldY(
                data.getShapesData(0, jointIndex)[0][1]);
        radius = PhysicsWorld.toMeters(43);
        // left targets
        int[] indices = data.getGroupShapeIndices(0, 20);
        // In each group index array, entry 0 holds the count and the shape indices start at entry
        // 1.
        for (int i = 0; i < leftTargets.length; i++) {
            float[] shape = data.getShapesData(0, indices[i + 1])[0];
            leftTargets[i] = new AnimatedSprite(
                    PinballBitmaps.levelTwoBitmaps[5], PinballBitmaps.levelTwoBitmaps[4], shape[0], shape[1]);
            leftTargets[i].index = indices[i + 1];
        }
        // right targets
        indices = data.getGroupShapeIndices(0, 21);
        for (int i = 0; i < rightTargets.length; i++) {
            float[] shape = data.getShapesData(0, indices[i + 1])[0];
            rightTargets[i] = new AnimatedSprite(
                    PinballBitmaps.levelTwoBitmaps[3], PinballBitmaps.levelTwoBitmaps[2], shape[0], shape[1]);
            rightTargets[i].index = indices[i + 1];
        }
        // top targets
        indices = data.getGroupShapeIndices(0, 16);
        // The top targets take their indices from group 16 but their draw positions from POSITIONS
        // rows 0 and 1.
        topTargets[0] = new AnimatedSprite(
        		PinballBitmaps.levelTwoBitmaps[14], PinballBitmaps.levelTwoBitmaps[13], 
        		POSITIONS[0][0], POSITIONS[0][1]);
        topTargets[0].index = indices[1];
        topTargets[1] = new AnimatedSprite(
        		PinballBitmaps.levelTwoBitmaps[16], PinballBitmaps.levelTwoBitmaps[15],
        		POSITIONS[1][0], POSITIONS[1][1]);
        topTargets[1].index = indices[2];

        // ball hit areas
        for (int i = 0; i < hitAreas.length; i++) {
            hitAreas[i] = new Polygon(LayoutBeta.shapes[0][i]);
        }

        // lever
        float[] leverPos = data.getShapesData(0, 
                data.findShapeIndex(17))[0];
        lever = new AnimatedSprite(PinballBitmaps.levelOneBitmaps[1], PinballBitmaps.levelOneBitmaps[0],
                leverPos[0], leverPos[1]);

        // jin bi
        indices = data.getGroupShapeIndices(1, 28);
        // Exactly three shapes are required, to match the sizes of ids, active, kickPoints and
        // effects.
        if (indices[0] != 3) {
            throw new RuntimeException("jin bi numbers should be 3!");
        }
        for (int i = 1; i <= indices[0]; i++) {
            ids[i - 1] = indices[i];
        }
    }

    @Override
    public final void update() {
    	// The shared kickback queue runs first, then the sprite animations advance.
    	super.update();
    	for (int i = 0; i < topTargets.length; i++) {
            topTargets[i].update();
        }
        lever.update();
        AnimatedSprite.updateAll(leftTargets);
        AnimatedSprite.updateAll(rightTargets);
    }
    
    @Override
    public final boolean onContact(Contact contact, UserShape data, Body body) {
        boolean handled = false;

        switch (data.globalType) {
        // For types 16, 17, 20 and 21, handled stays false after the animation starts. BaseElement
        // therefore also sees the contact, and it returns false for these types.
        case 16:
            for (int i = 0; i < topTargets.length; i++) {
                if (topTargets[i].index == data.shape) {
                    topTargets[i].start(1000);
                    break;
                }
            }
            break;
        case 17:
            // start lever animation
            lever.start(2000);
            break;
        case 20:
        case 21:
            AnimatedSprite[] targets = data.globalType == 20 
                    ? leftTargets : rightTargets;
            // select the triggered target
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].index == data.shape) {
                    targets[i].start(2000);
                    break;
                }
            }
            break;
        case 27:
            // get data
            float[][] points = game.getCurrentLevel().getShapesData(
                    data.layer, data.shape);
            float[] attrs = game.getCurrentLevel().getShapesAttrs(
                    data.layer, data.shape);
            // use ball vectors
            Vector2 velocity = body.getLinearVelocity();
            // The segment from point 0 to point 1, rotated by 90 degrees, gives the line normal.
            // Example: points (0,0) to (10,0) give (10,0), which rotates to (0,10). A velocity of
            // (4,3) has a dot product of 30, so its x is multiplied by attrs[0]. A velocity of
            // (4,-2) has a dot product of -20 and is left unchanged.
            tmpFloats[0] = points[1][0] - points[0][0];
            tmpFloats[1] = points[1][1] - points[0][1];
            // rotate 90 degrees
            matrix.reset();
            matrix.setRotate(90);
            matrix.mapPoints(tmpFloats);
            tmpVecA.set(tmpFloats[0], tmpFloats[1]);
            // scale the horizontal velocity when moving along the line normal
            float direction = tmpVecA.dot(velocity);
            if (direction > 0) {
                velocity.x *= attrs[0];
                // The velocity vector is changed in place, so it must be written back to the body
                // to take effect.
                body.setLinearVelocity(velocity);
            }
            handled = true;
            break;
        case 28:
            Fixture fixture = (Fixture) body.getFixtureList().get(0);
            Filter filterData = fixture.getFilterData();
            // Only a ball whose fixture filter resolves to layer 1 lights an effect. Other balls
            // are marked handled, so BaseElement never sees them.
            if (PhysicsWorld.findLayer(filterData.maskBits, filterData.categoryBits) == 1) {
                // find the slot of the hit shape
                float[] coords = game.getCurrentLevel().getShapesData(data.layer, data.shape)[0];
                int index = 0;
                // If the shape is not found in ids, index stays 0 and slot 0 is used.
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == data.shape) {
                        index = i;
                        break;
                    }
                }
                kickPoints[index][0] = coords[0];
                kickPoints[index][1] = coords[1];
                active[index] = true;
                // Restarts the slot's effect, which draw then shows at kickPoints until it
                // finishes.
                effects[index].setAction(0);
            } else {
                handled = true;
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
}
