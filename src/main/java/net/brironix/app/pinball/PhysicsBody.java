/*
 * Wraps a Box2D body and keeps a pixel-space copy of its position plus the layer derived from its
 * collision filter; x, y and layer change only when updateFromBody copies them from the body.
 */
package net.brironix.app.pinball;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import net.brironix.app.physics.PhysicsWorld;

public final class PhysicsBody {
	public Body body;
	public int type = 0;
	public float x;
	public float y;
	long lastChangeTime = -1L;
	BodyPhase phase = BodyPhase.INIT;
	public boolean dirty = false;
	private int index = 0;
	public int layer = 0;

	private PhysicsBody(Body body) {
		this.body = body;
	}

	public static PhysicsBody create(Body body) {
		PhysicsBody result = new PhysicsBody(body);
		result.phase = BodyPhase.INIT;
		return result;
	}

	public final void updateFromBody() {
		com.badlogic.gdx.math.Vector2 pos = this.body.getPosition();
		this.x = PhysicsWorld.toPixels(pos.x);
		this.y = PhysicsWorld.toScreenY(pos.y);
		// Reads only the first fixture's filter, so the body must have at least one fixture.
		Filter filter = ((Fixture) this.body.getFixtureList().get(0)).getFilterData();
		this.layer = PhysicsWorld.findLayer(filter.maskBits, filter.categoryBits);
	}

	public final void setPhase(BodyPhase phase) {
		this.phase = phase;
	}
}
