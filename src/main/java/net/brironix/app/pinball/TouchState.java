/*
 * Tracks two touch pointers and their positions; the fields start at 0, but reset sets both
 * pointers to -1 and zeroes both positions.
 */
package net.brironix.app.pinball;

public final class TouchState {
	public int firstPointer = 0;
	public int secondPointer = 0;
	public com.badlogic.gdx.math.Vector2 firstPosition = new com.badlogic.gdx.math.Vector2();
	public com.badlogic.gdx.math.Vector2 secondPosition = new com.badlogic.gdx.math.Vector2();

	public final void reset() {
		this.firstPointer = -1;
		this.secondPointer = -1;
		this.firstPosition.set(0.0F, 0.0F);
		this.secondPosition.set(0.0F, 0.0F);
	}
}
