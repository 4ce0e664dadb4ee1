package app.pinball.core;

/**
 * Called by AnimatedSprite.update() when a timer runs out, never by deactivate() or release(), nor
 * for a press() that ran out.
 */
public interface BumperListener {
	public void onExpired(AnimatedSprite sprite);
}
