/*
 * Builds a Box2D world from a level's shape data and relays its contact events. loadLevel disposes
 * any previous world and creates a new one with downward gravity and this object as the contact
 * listener. It then turns each shape the LayerFilter accepts in layers 0 to 2 into segment or
 * circle bodies, each carrying its layer's filter and a UserShape as user data. beginContact and
 * endContact pass sensor contacts to dispatchContact, then forward every contact to the
 * ContactHandler. Positions use 16 pixels per meter, with screen y flipped about 480.
 */
package net.brironix.app.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;

import net.brironix.app.g2d.data.ShapeData;
import com.obvitia.physics.BodyFactory;
import app.pinball.core.WorldScale;

/**
 * The Class PhysicsWorld.
 */
public class PhysicsWorld implements ContactListener {

	/* Constants */

	private static final String TAG = PhysicsWorld.class.getSimpleName();

	/**
	 * Pixels per meter.
	 */
	private static float pixelsPerMeter = 16;

	/** The Constant layerFilters. */
	private static final Filter[] layerFilters = new Filter[3];

	/** The layer categories. */
	private static final short[] layerCategories = {1, 2, 4};

	/** The layer masks. */
	private static final short[] layerMasks = {1, 2, 4};

	private static final int MAX_BODY_FOR_LINE = 32;

	/* Fields */

	/** The world. */
	private World world;
	
	/** The contact handler. */
	private ContactHandler contactHandler;
	
	/** The fixture visitor. */
	private FixtureVisitor fixtureVisitor;
	
	/** The layer visitor. */
	private LayerVisitor layerVisitor;

	/** The bodies. */
	private ArrayList bodies = new ArrayList();

	/** The current level. */
	private ShapeData currentLevel;

	private LayerFilter filter = null;

	private final short bodyGroupIndex = (short) (MAX_BODY_FOR_LINE * 3 / 4);
	private final Filter wallFilter = new Filter();

	private int[][] layerData = new int[MAX_BODY_FOR_LINE][3];

	private int loadedCount = 0;

	/* Instance Initialization */

	{
		// 將設定好的filter層記錄
		for (int f = 0; f < layerFilters.length; f++) {
			// layerFilters is static, so each new instance replaces the shared Filter objects.
			// Layer f gets group f + 1 and the single bit 1, 2 or 4 as both category and mask, so
			// under Box2D filtering fixtures collide only within their own layer; e.g. layer 1
			// uses group 2, category 2, mask 2.
			layerFilters[f] = new Filter();
			layerFilters[f].groupIndex = (short) (f + 1);
			layerFilters[f].categoryBits = layerCategories[f];
			layerFilters[f].maskBits = layerMasks[f];
		}

		// Bit 8 lies outside the layer bits 1, 2 and 4, so by category and mask this filter
		// collides only with other bit-8 fixtures.
		wallFilter.groupIndex = 4;
		wallFilter.categoryBits = 8;
		wallFilter.maskBits = 8;
	}

	/* Initialization */

	/**
	 * Instantiates a new physics world.
	 */
	public PhysicsWorld(final LayerFilter filter) {
		super();
		// loadLevel calls the filter for every shape without a null check, so it must not be null.
		this.filter = filter;
	}

	/* Utility Methods */

	/**
	 * To meters.
	 *
	 * @param pixels the pixels
	 * @return the float
	 */
	public static float toMeters(final float pixels) {
		return pixels / pixelsPerMeter;
	}

	/**
	 * Gets the layer.
	 *
	 * @param body the body
	 * @return the layer
	 */
	static public int getLayer(final Body body) {
		// Reads only the first fixture, so the body needs at least one; its mask and category pair
		// picks the layer.
		final Fixture fixture = body.getFixtureList().get(0);
		final Filter filter = fixture.getFilterData();

		// A sensor fixture widened by attachTo to mask and category 7 matches no layer row, so
		// findLayer throws for it.
		return PhysicsWorld.findLayer(filter.maskBits, filter.categoryBits);
	}

	/**
	 * Find layer.
	 *
	 * @param mask the mask
	 * @param category the category
	 * @return the int
	 */
	static public int findLayer(final short mask, final short category) {
		// Both values must match the same row; e.g. mask 4 with category 4 returns 2.
		for (int i = 0; i < layerMasks.length; i++) {
			if (layerMasks[i] == mask && layerCategories[i] == category) {
				return i;
			}
		}
		throw new RuntimeException("can not found layer for mask: " + mask + ", category: " + category);
	}

	/**
	 * Valid indexes are 0 to 2.
	 */
	static public Filter getLayerFilter(final int layerIndex) {
		return layerFilters[layerIndex];
	}

	/**
	 * Prefers body1's UserShape, falls back to body2's, and returns null if neither has one. It
	 * also records the other body; e.g. when only body2 holds the shape, contactBody becomes
	 * body1.
	 */
	static public UserShape resolveUserShape(final Body body1, final Body body2) {
		final Object o1 = body1.getUserData();
		final Object o2 = body2.getUserData();

		UserShape shape = null;

		if (o1 instanceof UserShape) {
			shape = (UserShape) o1;
		}
		else if (o2 instanceof UserShape) {
			shape = (UserShape) o2;
		}

		// remember the other body of the contact
		if (shape != null) {
			shape.contactBody = (o1 == shape) ? body2 : body1;
		}
		return shape;
	}

	/**
	 * Acts only when exactly one fixture is a sensor; two sensors or two solid fixtures are
	 * ignored.
	 */
	private void dispatchContact(final Fixture fA, final Fixture fB, final boolean isBegin) {

		Fixture sensorFixture = null;
		Fixture targetFixture = null;

		if (fA.isSensor() && !fB.isSensor()) {
			sensorFixture = fA;
			targetFixture = fB;
		}
		else if (!fA.isSensor() && fB.isSensor()) {
			sensorFixture = fB;
			targetFixture = fA;
		}

		if (sensorFixture != null) {
			// is sensor
			final UserShape sensorShape = (UserShape) sensorFixture.getBody().getUserData();
			// Only begin events reach the visitor; endContact passes false, so contact ends are
			// not reported here.
			if (isBegin) {
				if (fixtureVisitor != null) {
					fixtureVisitor.visit(sensorShape, targetFixture);
				}
			}
		}
	}

	/**
	 * To pixels.
	 *
	 * @param meters the meters
	 * @return the float
	 */
	public static float toPixels(final float meters) {
		// Inverse of toMeters; e.g. 2 meters become 32 pixels, and toMeters turns 32 back into 2.
		return pixelsPerMeter * meters;
	}

	/**
	 * To world y.
	 *
	 * @param screenY the screen y
	 * @return the float
	 */
	public static float toWorldY(final float screenY) {
		// Screen y grows downward and world y upward; screen y 480 maps to world 0 and screen y 0
		// to 480 / 16 = 30 meters.
		return (480 - screenY) / pixelsPerMeter;
	}

	/**
	 * To screen y.
	 *
	 * @param worldY the world y
	 * @return the float
	 */
	public static float toScreenY(final float worldY) {
		// Inverse of toWorldY; e.g. world y 30 gives 480 - 480 = 0.
		return 480 - (pixelsPerMeter * worldY);
	}

	/* Public Methods */

	/**
	 * Gets the world.
	 *
	 * @return the world
	 */
	public final World getWorld() {
		return world;
	}

	/**
	 * Sets the contact handler.
	 *
	 * @param contactHandler the new contact handler 
	 */
	public final void setContactHandler(final ContactHandler contactHandler) {
		this.contactHandler = contactHandler;
	}

	/**
	 * Sets the fixture visitor.
	 *
	 * @param visitor the new fixture visitor 
	 */
	public final void setFixtureVisitor(final FixtureVisitor visitor) {
		this.fixtureVisitor = visitor;
	}

	/**
	 * Sets the layer visitor.
	 *
	 * @param layerVisitor the new layer visitor 
	 */
	public final void setLayerVisitor(final LayerVisitor layerVisitor) {
		this.layerVisitor = layerVisitor;
	}

	/**
	 * Load level.
	 *
	 * @param level the level
	 */
	public final void loadLevel(final ShapeData level, final int levelIndex) {

		loadedCount = 0;

		// clean last data
		if (this.world != null && this.world != null) {
			// Copies every body out first and destroys them afterward, so no body is destroyed
			// while the world's body collection is being walked.
			bodies.clear();

			final Array allBodies = new Array();
			world.getBodies(allBodies);
			final Iterator iterator = allBodies.iterator();
			while (iterator.hasNext()) {
				final Body b = (Body) iterator.next();
				bodies.add(b);
			}

			for (int i = 0; i < bodies.size(); i++) {
				final Body b = (Body) bodies.get(i);
				world.destroyBody(b);
			}
			bodies.clear();

			// The old world is disposed only after its bodies are gone.
			this.world.dispose();
			this.world = null;
			this.currentLevel = null;
		}

		// create world
		this.currentLevel = level;
		// Gravity points along negative world y, which toWorldY maps to screen-down; true lets
		// bodies sleep.
		this.world = new World(new Vector2(0, -WorldScale.gravity), true);
		// From now on Box2D calls beginContact and endContact on this object while the world
		// steps.
		this.world.setContactListener(this);

		// loop throw layer
		for (int layerIndex = 0; layerIndex < 3; layerIndex++) {
			// The level must supply type and group arrays for each of layers 0 to 2, indexed in
			// step by shapeIndex.
			final int[] types = level.getShapeTypes(layerIndex);
			final int[] groups = level.getShapeGroups(layerIndex);

			// create each shape
			for (int shapeIndex = 0; shapeIndex < types.length; shapeIndex++) {

				// A rejected shape gets no bodies and no UserShape.
				if (!filter.acceptsShape(level, layerIndex, shapeIndex)) {
					continue;
				}

				// shape atrr
				final float[] attrs = level.getShapesAttrs(layerIndex, shapeIndex);
				// Attribute layout: [0] friction, [1] restitution, [3] bounce; [2] is not read
				// here.
				final float frictionFactor = attrs[0];
				final float restitution = attrs[1];
				final float[][] shapeDataArr = level.getShapesData(layerIndex, shapeIndex);
				final int globalType = level.getShapeGlobalType(layerIndex, shapeIndex);
				final float bounce = attrs[3];

				final boolean isSensor = filter.isSensorType(globalType);

				final UserShape userShapeToAdd = new UserShape();

				final UserShape userShape = userShapeToAdd;

				userShape.lastContactTime = 0;
				userShape.sensor = false;
				userShape.contactBody = null;
				userShape.anchorBody = null;

				userShapeToAdd.layer = layerIndex;  //
				userShapeToAdd.globalType = globalType;  //
				userShapeToAdd.shape = shapeIndex;

				userShapeToAdd.shapeType = types[shapeIndex];

				// sensor must be set before any attachTo call, since attachTo reads it to widen
				// filter bits and mark the fixture as a sensor.
				userShapeToAdd.sensor = isSensor;

				userShapeToAdd.shapeGroupsBits = groups[shapeIndex];
				userShapeToAdd.bounce = bounce;

				userShapeToAdd.friction = attrs[0];

				// Type 0 is a polyline, 1 an arc, 2 a circle; any other type builds nothing and
				// its UserShape is dropped.
				switch (types[shapeIndex]) {

					// 可變線段(多邊行)
					case 0: {

						// n points give n - 1 segment bodies; e.g. 4 points give 3, and a single
						// point gives none.
						for (int il = 1; il < shapeDataArr.length; il++) {
							final float x1 = shapeDataArr[il - 1][0] / pixelsPerMeter;
							final float y1 = PhysicsWorld.toWorldY(shapeDataArr[il - 1][1]);
							final float x2 = shapeDataArr[il][0] / pixelsPerMeter;
							final float y2 = PhysicsWorld.toWorldY(shapeDataArr[il][1]);

							final Body body = BodyFactory.createSegment(world, x1, y1, x2, y2, frictionFactor, restitution);
							// The layer filter is applied before attachTo, so a sensor's bits
							// widen from this layer's values.
							body.getFixtureList().get(0).setFilterData(layerFilters[layerIndex]);

							if (il == 1) {
								userShape.anchorBody = body;
							}
							userShape.attachTo(body);
						}

						// Only polylines reach the layer visitor.
						if (layerVisitor != null) {
							layerVisitor.visit(userShape, levelIndex);
						}
					}
					break;

					// 圓形
					case 1: {
						// Arc data holds centre x, centre y and radius in pixels, then start and
						// sweep in degrees.
						final float[] arcData = shapeDataArr[0];
						final float cx = arcData[0] / pixelsPerMeter;
						final float cy = PhysicsWorld.toWorldY(arcData[1]);
						final float r = arcData[2] / pixelsPerMeter;
						final float startDegrees = arcData[3];
						final float sweepDegrees = arcData[4];

						// 24 segments per full circle, and at least 5. For example, sweepDegrees 90
						// gives 6 segments and sweepDegrees 30 gives 5.
						int segmentCount = (int) (sweepDegrees / 360 * 24);
						if (segmentCount < 5) {
							segmentCount = 5;
						}

						final float startAngle = (float) Math.toRadians(startDegrees);
						final float sweepAngle = (float) Math.toRadians(sweepDegrees);

						final float[][] shapePointsArr = new float[segmentCount][];

						for (int segment = 0; segment < segmentCount; segment++) {
							// Steps span sweepAngle from startAngle.
							final float thetaA = startAngle + segment * sweepAngle / segmentCount;
							final float thetaB = startAngle + (segment + 1) * sweepAngle / segmentCount;

							// Each chord's end angle equals the next chord's start angle, so
							// neighbours share endpoints; e.g. start 0, sweep 90 gives 6 chords of
							// 15 degrees. Arcs set no anchorBody.
							final float x1 = cx + (float) Math.cos(thetaA) * r;
							final float y1 = cy + (float) Math.sin(thetaA) * r;
							final float x2 = cx + (float) Math.cos(thetaB) * r;
							final float y2 = cy + (float) Math.sin(thetaB) * r;

							final Body body = BodyFactory.createSegment(world, x1, y1, x2, y2, frictionFactor, restitution);
							body.getFixtureList().get(0).setFilterData(layerFilters[layerIndex]);
							shapePointsArr[segment] = new float[]{x1, y1, x2, y2};
							userShape.attachTo(body);
						}
					}
					break;

					// 點
					case 2: {
						// Point data holds x, y and radius in pixels, all converted to meters.
						final float[] p = shapeDataArr[0];
						final Body body = BodyFactory.createCircle(world, p[0] / pixelsPerMeter, PhysicsWorld.toWorldY(p[1]), p[2] / pixelsPerMeter,
								true, frictionFactor, restitution);
						body.getFixtureList().get(0).setFilterData(layerFilters[layerIndex]);
						userShape.attachTo(body);
						userShape.anchorBody = body;
					}
					break;
				}
			}
		}
	}

	/**
	 * 碰撞開始
	 * 
	 *
	 * @param contact the contact
	 */
	@Override
	public void beginContact(final Contact contact) {

		final Fixture f1 = contact.getFixtureA();
		final Fixture f2 = contact.getFixtureB();

		final Body b1 = f1.getBody();
		final Body b2 = f2.getBody();

		final Filter f1Filter = f1.getFilterData();
		final Filter f2Filter = f2.getFilterData();

		// Sensor dispatch runs before the contact handler sees the same contact.
		dispatchContact(f1, f2, true);

		if (contactHandler != null) {
			contactHandler.beginContact(contact, b1, b2);
		}
	}

	/**
	 * 碰撞結束
	 * 
	 *
	 * @param contact the contact
	 */
	@Override
	public void endContact(final Contact contact) {
		final Fixture f1 = contact.getFixtureA();
		final Fixture f2 = contact.getFixtureB();

		final Body b1 = f1.getBody();
		final Body b2 = f2.getBody();

		final Filter f1Filter = f1.getFilterData();
		final Filter f2Filter = f2.getFilterData();

		dispatchContact(f1, f2, false);

		if (contactHandler != null) {
			contactHandler.endContact(contact, b1, b2);
		}
	}

	/**
	 * Required by ContactListener; nothing happens before or after solving.
	 */
	@Override
	public void preSolve(final Contact contact, final Manifold oldManifold) {
	}

	@Override
	public void postSolve(final Contact contact, final ContactImpulse impulse) {
	}

}
