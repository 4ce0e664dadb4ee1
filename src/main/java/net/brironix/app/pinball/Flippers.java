/*
 * Builds the two Box2D flippers and the ball for one table level, inside a PhysicsWorld of its
 * own. The constructor makes the game the world's contact handler, fixture visitor and layer
 * visitor. setup must run before updateAngles or reset. It loads the level, creates both flipper
 * motors with their revolute joints, records the launch position and creates the ball. After that,
 * updateAngles turns the joint angles into display angles in degrees, reset returns the ball to
 * the launch position on layer 0, and swapBody trades the live ball body for one kept parked away
 * from the table.
 */
package net.brironix.app.pinball;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import com.obvitia.physics.BodyFactory;
import net.brironix.app.g2d.geometry.GeometryUtil;
import net.brironix.app.g2d.data.ShapeData;
import net.brironix.app.physics.PhysicsWorld;
import app.pinball.core.WorldScale;

public final class Flippers {

    /**
     * angle is the direction in degrees of shape 4's first two points, minus 90; midX is the x
     * halfway between the two anchor points, in level units.
     */
    protected float angle, midX;

    private PinballGame game;

    private ShapeData track;

    /**
     * Per-flipper state; setup zeroes both entries.
     */
    private int[] flipperStates = new int[2];
    private float[] flipperWidths = new float[2];
    private Filter filter = new Filter();

    public PhysicsBody ball = null;

    /**
     * Index 0 is the flipper at the smaller anchor x and index 1 the one at the larger x,
     * following the anchor order built in setup.
     */
    protected FlipperMotor[] flippers = new FlipperMotor[2];

    private FlipperMotor[] spareFlippers = new FlipperMotor[2];

    /**
     * updateAngles fills this with each flipper's joint angle, clamped, converted to degrees and
     * negated.
     */
    protected float[] angles = new float[2];

    private float[] lastAngles = new float[2];

    /**
     * Anchor points in level units, not meters; setup copies them.
     */
    protected Vector2[] anchors = {new Vector2(), new Vector2()};

    private Vector2[] anchorTargets = {new Vector2(), new Vector2()};

    public PhysicsWorld physics;

    /**
     * Ball start in world meters, taken from the plunger position with 5.6 level units subtracted
     * from y.
     */
    protected Vector2 launchPosition = new Vector2();

    protected float startAngle = 0.0f;

    private int flipperIndex = 0;

    protected Vector2 pivot = new Vector2();

    /**
     * Spare ball body held inactive at parkPosition; setup creates it only when index is 0.
     */
    private Body parkedBody = null;

    private Vector2 parkPosition = new Vector2(50, 50);

    public Flippers(PinballGame g, int index) {
        game = g;
        flipperIndex = index;
        physics = new PhysicsWorld(g);
        physics.setContactHandler(g);
        physics.setFixtureVisitor(g);
        physics.setLayerVisitor(g);
    }

    /**
     * Moves newBody to parkPosition at angle zero and deactivates it, then activates the
     * previously parked body and returns it. The previously parked body must exist, which needs an
     * earlier setup with index 0.
     */
    public final Body swapBody(Body newBody) {
        Body r = parkedBody;
        parkedBody = newBody;
        parkedBody.setTransform(parkPosition, 0);
        parkedBody.setActive(false);
        r.setActive(true);
        return r;
    }

    protected final void updateAngles() {
        float[] a = angles;
        for (int i = 0; i < a.length; ++i) {
            FlipperMotor fm = flippers[i];
            // Clamping to the joint limits keeps the result inside the range, e.g. 0.6 rad against
            // an upper limit of 30° (about 0.5236 rad) is stored as -30.
            float ja = fm.joint.getJointAngle();
            if (ja < fm.jointDef.lowerAngle) ja = fm.jointDef.lowerAngle;
            if (ja > fm.jointDef.upperAngle) ja = fm.jointDef.upperAngle;
            a[i] = -(float) Math.toDegrees(ja);
        }
    }

    public final void setup(ShapeData s, int index) {
        track = s;
        physics.loadLevel(track, index);

        // The returned array holds a count at index 0, followed by shape indices; only a count of
        // exactly two is accepted.
        int[] shapeIndices = s.getGroupShapeIndices(0, 8);
        if (shapeIndices[0] != 2) throw new RuntimeException("two flippers requires two anchors!");
        int shapeIndex1 = shapeIndices[1];
        int shapeIndex2 = shapeIndices[2];
        float[] spts1 = s.getShapesData(0, shapeIndex1)[0];
        float[] spts2 = s.getShapesData(0, shapeIndex2)[0];
        // The mean is taken before the swap below; swapping does not change it.
        midX = (spts1[0] + spts2[0]) / 2;
        // After this, spts1 holds the larger x, so the anchors list below starts with the
        // smaller-x point; equal x values also swap.
        if (!(spts1[0] > spts2[0])) {
            float[] tspts = spts1;
            spts1 = spts2;
            spts2 = tspts;
        }

        // left anchor first
        float[][] anchors = {{spts2[0], spts2[1]}, {spts1[0], spts1[1]}};

        // Flipper length in level units: 35.2 for index 1 and 35.5 otherwise.
        float anchorOffset = index == 1 ? 35.2f : 35.5f;
        for (int i = 0; i < flippers.length; i++) {
            flippers[i] = new FlipperMotor();
            FlipperMotor m = flippers[i];
            World world = physics.getWorld();
            float x = PhysicsWorld.toMeters(anchors[i][0]);
            float y = PhysicsWorld.toWorldY(anchors[i][1]);
            // The length is signed: positive for flipper 0, so its box extends toward +x, and
            // negative for flipper 1.
            float length = PhysicsWorld.toMeters(i == 0 ? anchorOffset : -anchorOffset);
            m.x = x;
            m.y = y;
            m.direction = length;
            m.lowerAngle = (float) Math.toRadians(-30);
            m.upperAngle = (float) Math.toRadians(30);
            m.forwardSpeed = 7.0f;
            m.backSpeed = 3.0f;
            float scale = WorldScale.flipperRestitution;
            m.anchorBody = BodyFactory.createCircle(world, m.x, m.y, 0.1f, true, scale, 0.3f);
            // The box starts 0.05 m behind the pivot, on the side away from the length, so it
            // begins inside the 0.1 m anchor circle.
            float xOffset = m.direction > 0 ? -0.05f : 0.05f;
            // 6.3 level units is half the thickness; the box spans from y - halfHeight to y +
            // halfHeight.
            float halfHeight = PhysicsWorld.toMeters(6.3f);
            m.flipperBody = BodyFactory.createBox(world, xOffset + m.x, m.y - halfHeight, m.x + length,
                    halfHeight + m.y, 0, 0, 0);
            // The body is dynamic so the joint motor can turn it; bullet mode turns on continuous
            // collision for this fast body.
            m.flipperBody.setType(BodyDef.BodyType.DynamicBody);
            m.flipperBody.setBullet(true);
            m.flipperBody.getFixtureList().get(0).setDensity(5.0f);
            m.jointDef = new RevoluteJointDef();
            m.jointDef.initialize(m.anchorBody, m.flipperBody, new Vector2(m.x, m.y));
            m.jointDef.enableLimit = true;
            m.jointDef.enableMotor = true;
            // For negative direction the range is -upperAngle..-lowerAngle; with ±30° both
            // branches give -30°..30°.
            m.jointDef.lowerAngle = m.direction > 0 ? m.lowerAngle : -m.upperAngle;
            m.jointDef.upperAngle = m.direction > 0 ? m.upperAngle : -m.lowerAngle;
            m.jointDef.maxMotorTorque = 1000.0f;
            m.joint = (RevoluteJoint) world.createJoint(m.jointDef);
            // -backSpeed / backSpeed is -1, so the motor starts at speed -1000.
            m.applySpeed(-m.backSpeed / m.backSpeed * 1000.0f);
            this.anchors[i].x = anchors[i][0];
            this.anchors[i].y = anchors[i][1];
        }
        for (int i = 0; i < flipperStates.length; i++) {
            flipperStates[i] = 0;
        }

        float[][] spts = s.getShapesData(0, s.findShapeIndex(4));
        angle = GeometryUtil.angleDegrees(spts[0][0], spts[0][1], spts[1][0], spts[1][1]) + -90.0f;

        // pivot and startAngle use level units; launchPosition is the same point (plunger y minus
        // 5.6) converted to meters for Box2D.
        pivot.set(game.getPlungerPosition(s));
        Vector2 plunger = game.getPlungerPosition(s);
        launchPosition.set(PhysicsWorld.toMeters(plunger.x), PhysicsWorld.toWorldY(plunger.y - 5.6f));
        startAngle = PinballGame.computeAngle(plunger.x, plunger.y - 5.6f);
        Body sb = game.createBall(launchPosition, physics);
        ball = PhysicsBody.create(sb);
        // The user data links the Box2D body back to its PhysicsBody wrapper.
        sb.setUserData(ball);
        ball.x = plunger.x;
        ball.y = plunger.y - 5.6f;
        // The new ball starts on layer 0; reset restores its layer 0 collision filter.
        ball.layer = 0;

        if (index == 0) {
            parkedBody = game.createBall(parkPosition, physics);
        }

        System.gc();
    }

    /**
     * ball.x and ball.y record the plunger position minus 7.6 in y (5.6 + 2). The body itself goes
     * back to launchPosition from setup, which uses minus 5.6.
     */
    public final void reset(boolean dirty) {
        Vector2 pos = game.getPlungerPosition(track);

        ball.dirty = dirty;
        ball.x = pos.x;
        ball.y = pos.y - 5.6f - 2;
        ball.layer = 0;
        ball.phase = BodyPhase.INIT;

        // The filter is read, edited and written back, because setFilterData is what makes Box2D
        // apply the new bits to the fixture.
        Filter fd = ball.body.getFixtureList().get(0).getFilterData();

        // restore filter
        fd.categoryBits = PhysicsWorld.getLayerFilter(0).categoryBits;
        fd.maskBits = PhysicsWorld.getLayerFilter(0).maskBits;
        ball.body.getFixtureList().get(0).setFilterData(fd);

        ball.body.setTransform(launchPosition, 0);
    }
}
