/*
 * Drives one flipper's revolute joint motor; a negative direction flips the sign of each speed
 * written and read, so left and right flippers can share the same speed settings.
 */
package net.brironix.app.pinball;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public final class FlipperMotor {
	Body flipperBody;
	public Body anchorBody;
	RevoluteJointDef jointDef;
	public RevoluteJoint joint;
	float x;
	float y;
	float direction;
	float forwardSpeed;
	float backSpeed;
	float lowerAngle;
	float upperAngle;
	float restAngle;
	float travel;

	private boolean isMirrored() {
		return direction < 0;
	}

	final void applySpeed(float rate) {
		if (isMirrored())
			rate = -rate;
		joint.setMotorSpeed(rate);
	}

	public final void setDirection(boolean forward) {
		// Writes only on a change; going back on a mirrored flipper with backSpeed 5 sets motor
		// speed +5.
		if (forward != isMovingForward()) {
			applySpeed(forward ? forwardSpeed : -backSpeed);
		}
	}

	public final boolean isMovingForward() {
		float speed = this.joint.getMotorSpeed();
		if (isMirrored()) {
			speed = -speed;
		}
		return speed > 0;
	}
}
