/*
 * Builds Box2D bodies in a World. createSegment turns a line into a thin rotated box through
 * createBox, and createCircle makes a round body. Each method sets density 1, creates the body at
 * the shape's center, attaches the fixture and then disposes the shape, which createFixture has
 * copied.
 */
package com.obvitia.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public final class BodyFactory {
	public static Body createSegment(World world, float p1X, float p1Y,
			float p2X, float p2Y, float restitution, float friction) {
		float width = 0.04F;
		float centerX = (p1X + p2X) / 2.0F;
		float centerY = (p1Y + p2Y) / 2.0F;
		// For example, p1 (0, 0) and p2 (3, 4) give center (1.5, 2), length 5 and angle ≈ 0.927
		// rad. createBox then gets corners (−1, 1.98) and (4, 2.02), a 5 by 0.04 box that is
		// rotated to lie along the segment.
		float angle = (float) Math.atan2(p2Y - p1Y, p2X - p1X);
		float length = (float) Math.sqrt((p2X - p1X) * (p2X - p1X) + (p2Y - p1Y)
				* (p2Y - p1Y));
		return createBox(world, centerX - length / 2.0F, centerY - width / 2.0F, centerX + length / 2.0F,
				centerY + width / 2.0F, angle, restitution, friction);
	}

	public static Body createBox(World world, float xa, float ya, float xb, float yb,
			float angle, float restitution, float friction) {
		float centerX = (xa + xb) / 2.0F;
		float centerY = (ya + yb) / 2.0F;
		float boxHalfWidth = (xb - xa) / 2.0F;
		float boxHalfHeight = (yb - ya) / 2.0F;
		// Absolute values let the corners come in either order, and the center does not change.
		boxHalfWidth = boxHalfWidth < 0.0F ? -boxHalfWidth : boxHalfWidth;
		boxHalfHeight = boxHalfHeight < 0.0F ? -boxHalfHeight : boxHalfHeight;

		PolygonShape poly = new PolygonShape();
		// The shape rotates about its local origin, which sits at the body position, the box
		// center.
		poly.setAsBox(boxHalfWidth, boxHalfHeight, new Vector2(0.0F, 0.0F), angle);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.density = 1.0F;
		// A negative friction or restitution keeps the FixtureDef default.
		if (friction >= 0.0F)
			fixtureDef.friction = friction;

		if (restitution >= 0.0F)
			fixtureDef.restitution = restitution;

		BodyDef boxBodyDef = new BodyDef();
		boxBodyDef.position.set(centerX, centerY);
		Body boxBody = world.createBody(boxBodyDef);
		boxBody.createFixture(fixtureDef);
		poly.dispose();
		boxBody.setType(BodyType.StaticBody);
		return boxBody;
	}

	public static Body createCircle(World world, float x, float y, float radius, boolean fixed,
			float restitution, float friction) {
		CircleShape circle = new CircleShape();
		circle.setRadius(radius);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = circle;
		fixtureDef.density = 1.0F;
		fixtureDef.friction = friction;
		fixtureDef.restitution = restitution;

		BodyDef bodyDef = new BodyDef();
		bodyDef.allowSleep = true;
		bodyDef.position.set(x, y);

		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		circle.dispose();
		// fixed gives a static body; otherwise the body is dynamic.
		if (fixed) {
			body.setType(BodyType.StaticBody);
		} else {
			body.setType(BodyType.DynamicBody);
		}
		return body;
	}
}
