/*
 * Phase of a PhysicsBody; create starts each one at INIT.
 */
package net.brironix.app.pinball;

public enum BodyPhase {
	INIT, MOVING;
}
