package net.brironix.app.pinball.free.engine;

import android.app.Activity;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * Screen size in the scene space: a screen wider than 320 pixels is drawn scaled from a
 * 320-wide scene (GameView), so its width reads 320 and its height shrinks by the same factor.
 */
public final class DisplayConfig {
	/**
	 * These defaults hold until init runs.
	 */
	private static int width = 320;
	private static int height = 480;
	private static float density = 1.0f;
	private static Paint paint = new Paint();

	public static void init(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		if (width > 320) {
			// Multiplying before dividing keeps precision, e.g. 480x800 reads as 320x533.
			height = height * 320 / width;
			width = 320;
		}
		// Raw metrics density, not scaled by the 320 reduction.
		density = metrics.density;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static float getDensity() {
		return density;
	}

	/** The shared text paint. */
	public static Paint getPaint() {
		return paint;
	}
}
