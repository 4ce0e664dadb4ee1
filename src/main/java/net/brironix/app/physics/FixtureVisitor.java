/*
 * Callback given a sensor's UserShape and the fixture it began touching.
 */
package net.brironix.app.physics;

import com.badlogic.gdx.physics.box2d.Fixture;

public interface FixtureVisitor {
	void visit(UserShape shape, Fixture fixture);
}
