package net.brironix.app.pinball.free.engine;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One pointer. The touch thread latches press, move and release under the lock; the game thread
 * takes them once a frame with update(), and from then until the next update() reads hasDown(),
 * hasMove(), hasUp() and the points down, move and up, which belong to the game thread alone.
 */
public final class TouchState {
	/** Last press, last move and last release as seen by the game thread. */
	public final PointF down = new PointF();
	public final PointF move = new PointF();
	public final PointF up = new PointF();

	private boolean hasDown;
	private boolean hasMove;
	private boolean hasUp;
	private boolean pressed;
	/** The finger's latest point is move rather than down. */
	private boolean moved;

	// Latched by the touch thread until the next update().
	private final PointF nextDown = new PointF();
	private final PointF nextMove = new PointF();
	private final PointF nextUp = new PointF();
	private boolean downPending;
	private boolean movePending;
	private boolean upPending;
	private boolean held;

	public final synchronized void press(float x, float y) {
		nextDown.set(x, y);
		downPending = true;
		// a move latched before this press belongs to the earlier stroke
		movePending = false;
		held = true;
	}

	public final synchronized void move(float x, float y) {
		nextMove.set(x, y);
		movePending = true;
	}

	public final synchronized void release(float x, float y) {
		nextUp.set(x, y);
		upPending = true;
		held = false;
	}

	/** The finger left the screen area without an up event. */
	public final synchronized void clearHeld() {
		held = false;
	}

	/** Drops latched events, this frame's events and the held finger. */
	public final synchronized void reset() {
		// Synchronized so that a latch in flight from the touch thread cannot survive the reset.
		downPending = movePending = upPending = held = false;
		hasDown = hasMove = hasUp = pressed = moved = false;
	}

	/** A release is latched and not yet taken by update(). */
	public final synchronized boolean hasRelease() {
		// Synchronized because it reads the touch thread's latch outside update().
		return upPending;
	}

	/** No finger is held on this pointer. */
	public final synchronized boolean isReleased() {
		return !held;
	}

	/** Game thread, once a frame: takes the latched events for this frame. */
	public final synchronized void update() {
		// Events between two frames coalesce: only the last point of each kind is kept, and all
		// latches clear at the end.
		hasDown = downPending;
		hasMove = movePending;
		hasUp = upPending;
		if (hasDown) {
			down.set(nextDown);
			// A move latched after this press follows it, since press drops earlier moves, so the
			// move is the latest point.
			moved = hasMove;
		} else if (hasMove) {
			moved = true;
		}
		if (hasMove) {
			move.set(nextMove);
		}
		if (hasUp) {
			up.set(nextUp);
		}
		// A press and release within one frame leave pressed false, while hasDown and hasUp are
		// both true.
		pressed = held;
		downPending = movePending = upPending = false;
	}

	/**
	 * These getters are unsynchronized and meant for the game thread only.
	 */
	public final boolean hasDown() {
		return hasDown;
	}

	public final boolean hasMove() {
		return hasMove;
	}

	public final boolean hasUp() {
		return hasUp;
	}

	/** A finger is held on this pointer. */
	public final boolean isPressed() {
		return pressed;
	}

	/** The finger is on the screen this frame and its latest point lies in r. */
	public final boolean isTouchIn(RectF r) {
		PointF p = moved ? move : down;
		// hasDown lets a tap that is pressed and released within one frame still count as a touch.
		return (pressed || hasDown) && r.contains(p.x, p.y);
	}

	public final boolean isDownIn(RectF r) {
		return hasDown && r.contains(down.x, down.y);
	}

	public final boolean isReleasedIn(RectF r) {
		return hasUp && r.contains(up.x, up.y);
	}
}
