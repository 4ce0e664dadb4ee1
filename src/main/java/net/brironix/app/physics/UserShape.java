/*
 * Record stored as user data on every body built from one level shape, holding its layer, indices,
 * types, material values and contact bookkeeping. attachTo links a body to it and, for sensors,
 * also changes the fixture's filter.
 */
package net.brironix.app.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

public final class UserShape {

	public int layer;
	public int shape;
	public int shapeType;
	public int globalType;
	public float bounce = 0f;
	public float friction = 0f;
	long lastContactTime;
	boolean sensor = false;
	int shapeGroupsBits;

	Body contactBody = null;
	public Body anchorBody = null; // anchor body
	private int part;

	public Body getContactBody() {
		return contactBody;
	}

	public void setLastContactTime(final long time) {
		this.lastContactTime = time;
	}

	public void attachTo(final Body body) {
		if (sensor) {
			final Fixture fix = body.getFixtureList().get(0);
			final Filter filter = fix.getFilterData();
			// ORing 0x0007 adds all three layer bits 1, 2 and 4, so a sensor overlaps every layer;
			// e.g. category 2 becomes 7.
			filter.maskBits |= 0x0007;
			filter.categoryBits |= 0x0007;
			fix.setFilterData(filter);
			fix.setSensor(sensor);
		}
		body.setUserData(this);
	}

	public long getLastContactTime() {
		return lastContactTime;
	}

	public int getShapeGroupsBits() {
		return shapeGroupsBits;
	}

	@Override
	public String toString() {
		return "B2UserShape[layer:" + layer + ", shape:" + shape + ", part:" + part + ", shapeType:" + shapeType
				+ ", globalType:" + globalType + ",shapeGroupsBits:" + shapeGroupsBits + ",isSensor" + sensor + "]";
	}
}
