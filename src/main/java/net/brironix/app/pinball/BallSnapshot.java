package net.brironix.app.pinball;

import com.badlogic.gdx.math.Vector2;

/**
 * The ball carried from one table to the next (PinballGame.savedBall): the world position and
 * velocity it restarts with, the lane or zone it left by (2 restarts it on layer 1) and its index.
 */
public final class BallSnapshot {
	public final Vector2 position = new Vector2();
	public final Vector2 velocity = new Vector2();
	public int ballType = 0;
	public int index = 0;

	/**
	 * The vectors are final and are zeroed in place, so anyone holding them sees the reset.
	 */
	public final void reset() {
		position.set(0, 0);
		velocity.set(0, 0);
		ballType = 0;
		index = 0;
	}
}
