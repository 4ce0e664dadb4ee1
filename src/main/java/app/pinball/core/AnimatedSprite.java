/*
 * Holds a two-state light or button drawn at a center point. A timer started by start, press,
 * click or a touch keeps it lit, and update counts that timer down in wall-clock time and calls
 * the BumperListener when it expires. draw then picks the on or off image. The triggered flag
 * makes each on/off change show for one draw even when both happen between frames.
 */
package app.pinball.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import net.brironix.app.pinball.free.engine.BitmapHelper;
import net.brironix.app.pinball.free.engine.TouchState;

public final class AnimatedSprite {
	/**
	 * Every sprite shares this object and getBounds returns it, so use each result before any
	 * sprite calls getBounds again.
	 */
	private static RectF tmpBounds = new RectF();

	/**
	 * Source rectangles are given as {left, top, right, bottom}, and getBounds reads onRegion the
	 * same way. When a region is null, the whole bitmap is drawn centered.
	 */
	private int[] offRegion;
	private int[] onRegion;
	
	private Bitmap offBitmap;
	private Bitmap onBitmap;

	private float[] size = null;

	public int index;
	/** What the listener does with this sprite (PinballGame: 0 option button, 1 bottom button). */
	public int mode = 0;
	public float x;
	public float y;

	private int timeLeft = 0;
	private long lastTime;
	private boolean active;
	/**
	 * Set when the sprite turns on or off and cleared by the next draw, so that draw still shows
	 * the on image.
	 */
	private boolean triggered = false;
	private boolean pressed = false;
	private boolean clicked = false;
	private BumperListener listener = null;

	public AnimatedSprite(Bitmap onBitmap, int[] onRegion,
			Bitmap offBitmap, int[] offRegion, float x, float y) {
		this(onBitmap, offBitmap, x, y);

		this.onRegion = onRegion;
		this.offRegion = offRegion;
	}

	public AnimatedSprite(Bitmap onBitmap, Bitmap offBitmap, float x, float y) {
		this.x = x;
		this.y = y;

		this.offBitmap = offBitmap;
		this.onBitmap = onBitmap;
		active = false;
	}

	public static void stopAll(AnimatedSprite[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].deactivate();
		}
	}

	public static void updateAll(AnimatedSprite[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].update();
		}
	}

	public final void setSize(float w, float h) {
		size = new float[] { w, h };
	}

	/**
	 * Only an off-to-on change sets triggered. Calling this while the sprite is lit just restarts
	 * the countdown from durationMs.
	 */
	public final void start(int durationMs) {
		if (!active) {
			triggered = true;
			active = true;
		}

		timeLeft = durationMs;
		lastTime = System.currentTimeMillis();
	}

	public final void setListener(BumperListener l) {
		listener = l;
	}

	public final void draw(Canvas canvas) {
		// A pending trigger keeps the "on" image for one more frame.
		boolean isOn = active || triggered;

		if (triggered) {
			triggered = false;
		}

		Bitmap bitmap = isOn ? onBitmap : offBitmap;
		int[] region = isOn ? onRegion : offRegion;

		if (region != null) {
			BitmapHelper.drawFromRect(canvas, bitmap, region,
					(int) (x), (int) (y));
		} else {
			BitmapHelper.drawCentered(canvas, bitmap, x, y);
		}
	}

	/**
	 * True only for a sprite lit by activate or a touch-down. Integer.MAX_VALUE / 2 ms is about
	 * 12.4 days, and timers from click or a touch-up start far below that.
	 */
	public final boolean isExpired() {
		return active && (timeLeft > (Integer.MAX_VALUE / 2));
	}

	public final boolean handleTouch(TouchState touch) {
		boolean processed = false;
		PointF touchPoint = null;

		if (touch.hasDown()) {
			touchPoint = touch.down;
		} else if (touch.hasMove()) {
			touchPoint = touch.move;
		}

		if (touchPoint != null) {
			// Touching an unlit sprite holds it lit. Moving off it while touch reports pressed
			// turns it off via deactivate, with no listener call.
			if (!active && getBounds().contains(touchPoint.x, touchPoint.y)) {
				this.start(Integer.MAX_VALUE);
				processed = true;
			} else if (touch.isPressed() && !getBounds().contains(touchPoint.x, touchPoint.y)) {
				deactivate();
			}
		}

		// Lifting inside swaps in a 10 ms timer, so a later update expires it and, unless press
		// set pressed, notifies the listener. Lifting outside calls release.
		if (touch.hasUp()) {
			if (getBounds().contains(touch.up.x, touch.up.y)) {
				this.start(10);
			} else if (this.active) {
				release();
			}
		}

		return processed;
	}

	public final RectF getBounds() {
		if (size != null) {
			tmpBounds.set(0, 0, size[0], size[1]);
		} else {
			if (onRegion != null) {
				tmpBounds.set(onRegion[0], onRegion[1], onRegion[2],
						onRegion[3]);
			} else {
				tmpBounds.set(0, 0, onBitmap.getWidth(), onBitmap.getHeight());
			}
		}

		// Centers the rectangle on (x, y). For example, size 40 by 20 at (100, 50) gives left 80,
		// top 40, right 120, bottom 60.
		tmpBounds.offsetTo(x - tmpBounds.width() / 2.f, y - tmpBounds.height()
				/ 2.f);

		return tmpBounds;
	}

	public final void activate() {
		start(Integer.MAX_VALUE);
	}

	/**
	 * Unlike release, this clears triggered, so the very next draw shows the off image.
	 */
	public final void deactivate() {
		active = false;
		triggered = false;
		pressed = false;
		clicked = false;
	}

	/**
	 * Also drops a pending press or click, so neither notifies the listener.
	 */
	public final void release() {
		active = false;
		triggered = true;
		pressed = false;
		clicked = false;
	}

	/**
	 * Lit while called again within ms; running out never notifies the listener.
	 */
	public final void press(int ms) {
		start(ms);
		pressed = true;
	}

	public final boolean isPressed() {
		return pressed;
	}

	/**
	 * A short lit pulse whose end notifies the listener once.
	 */
	public final void click() {
		start(100);
		clicked = true;
		pressed = false;
	}

	public final boolean isClicked() {
		return clicked;
	}

	public final void update() {
		if (active) {
			long curTime = System.currentTimeMillis();
			timeLeft -= (curTime - lastTime);
			lastTime = curTime;

			if (timeLeft <= 0) {
				triggered = true;
				active = false;
				// For example, click leaves clicked true and notifies, while a press that ran out
				// has pressed true and clicked false, so it does not notify.
				boolean notify = clicked || !pressed;
				pressed = false;
				clicked = false;
				if (listener != null && notify) {
					listener.onExpired(this);
				}
			}
		}
	}

	public final boolean isActive() {
		return active;
	}
}
