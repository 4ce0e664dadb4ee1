package net.brironix.app.pinball.free.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import net.brironix.app.pinball.PinballActivity;

/**
 * Loads raw images and draws them in the scene space.
 */
public final class BitmapHelper {
	/** Anchor bits of drawWithFlags: x is the right edge (else the left), y the vertical centre. */
	public static final int RIGHT = 1;
	/**
	 * Without VCENTER, y is the top edge; without RIGHT, x is the left edge.
	 */
	public static final int VCENTER = 32;

	/** Paint of every bitmap draw; null (plain) until setPaint. */
	public static Paint paint = null;

	/** Display density in dpi that loaded images keep unscaled; 0 lets the resources scale them. */
	private static int density = 0;

	private static Rect src = new Rect();
	private static Rect dst = new Rect();

	/**
	 * Once the scene is drawn scaled by GameView, images are loaded at their own pixel size, the
	 * canvas scale enlarges them.
	 */
	public static void setDensity(Resources res) {
		density = res.getDisplayMetrics().densityDpi;
	}

	public static void setPaint(Paint p) {
		paint = p;
	}

	/**
	 * Returns bmp while it is usable, else decodes the raw image resId (config null: the
	 * decoder's default).
	 */
	public static Bitmap load(Bitmap bmp, int resId, Bitmap.Config config) {
		// A recycled bitmap cannot be drawn, so it is decoded again.
		if (bmp != null && !bmp.isRecycled()) {
			return bmp;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (config != null) {
			options.inPreferredConfig = config;
		}
		// Equal inDensity and inTargetDensity keep the image's own pixel size; with density 0
		// decodeResource scales by the screen density.
		if (density != 0) {
			options.inDensity = density;
			options.inTargetDensity = density;
		}
		// Needs PinballActivity.instance to be set.
		return BitmapFactory.decodeResource(PinballActivity.instance.getResources(), resId, options);
	}

	/** Fills each empty or recycled slot of bitmaps from the matching resource id. */
	public static void loadAll(Bitmap[] bitmaps, int[] resIds, Bitmap.Config config) {
		for (int i = 0; i < resIds.length; i++) {
			bitmaps[i] = load(bitmaps[i], resIds[i], config);
		}
	}

	public static void drawCentered(Canvas canvas, Bitmap bmp, float x, float y) {
		// Half the size is taken in integer pixels, so an odd width of 41 is placed at x - 20.
		canvas.drawBitmap(bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2, paint);
	}

	/** Draws the region (left, top, right, bottom) of bmp centred on (x, y). */
	public static void drawFromRect(Canvas canvas, Bitmap bmp, int[] region, int x, int y) {
		src.set(region[0], region[1], region[2], region[3]);
		dst.set(src);
		// The destination is the same size as the region, so no scaling happens.
		dst.offsetTo(x - src.width() / 2, y - src.height() / 2);
		canvas.drawBitmap(bmp, src, dst, paint);
	}

	/**
	 * Draws a flipper from its pivot (x, y), placed by the anchor bits; flags 1 mirrors it
	 * left to right.
	 */
	public static void drawWithFlags(Canvas canvas, Bitmap bmp, float x, float y, int anchor,
			int flags, Paint p) {
		float left = (anchor & RIGHT) != 0 ? x - bmp.getWidth() : x;
		float top = (anchor & VCENTER) != 0 ? y - bmp.getHeight() / 2 : y;
		if (flags == 1) {
			int count = canvas.save();
			// Mirroring around the bitmap's own centre keeps it in the same rectangle;
			// restoreToCount undoes the scale for later draws.
			canvas.scale(-1, 1, left + bmp.getWidth() / 2f, y);
			canvas.drawBitmap(bmp, left, top, p);
			canvas.restoreToCount(count);
		} else {
			canvas.drawBitmap(bmp, left, top, p);
		}
	}
}
