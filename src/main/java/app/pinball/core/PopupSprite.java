/*
 * Shows a bitmap centered at (160, 240) that zooms from 0.2 to 1.5 times its size over 300 ms,
 * then holds for 2000 ms. It is timed by PinballGame.playTimeMillis. start stamps the time, and
 * setBitmap must come before draw. update clears the visible flag once the window has passed.
 */
package app.pinball.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import net.brironix.app.pinball.PinballGame;

public final class PopupSprite {
	private long startTime;
	private int zoomDuration;
	private int displayDuration;

	private Rect srcRect;
	private Rect dstRect;
	private Bitmap bitmap;
	private float endScale;
	private float startScale;

	private float centerX;
	private float centerY;

	private boolean visible = false;

	public PopupSprite() {
		zoomDuration = 0;
		displayDuration = 0;

		srcRect = new Rect();
		dstRect = new Rect();

		centerX = 160.0f;
		centerY = 240.0f;
	}

	public final void start() {
		visible = true;
		startScale = 0.2f;
		endScale = 1.5f;
		zoomDuration = 300;
		displayDuration = 2000;
		startTime = PinballGame.playTimeMillis;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public final void draw(Canvas canvas, Paint paint) {
		// Draws while the time is at most 2300 ms past startTime. update tests the strict
		// opposite, so at exactly that moment the popup is both drawn and still visible.
		if (startTime + zoomDuration + displayDuration >= PinballGame.playTimeMillis) {
			// Zooms from startScale to endScale during the first zoomDuration ms.
			float progress = (float) (PinballGame.playTimeMillis - startTime) / zoomDuration;
			if (progress > 1.0f) {
				progress = 1.0f;
			}

			// For example, 150 ms in gives progress 0.5 and scale 0.2 + 0.5 × 1.3 = 0.85. A 100 by
			// 40 bitmap then becomes 85 by 34, with left 160 − 42 = 118 and top 240 − 17 = 223.
			float scale = startScale + progress * (endScale - startScale);
			dstRect.set((int) (srcRect.left * scale),
					(int) (srcRect.top * scale),
					(int) (srcRect.right * scale),
					(int) (srcRect.bottom * scale)
					);
			dstRect.offsetTo((int) (centerX) - dstRect.width() / 2,
					(int) (centerY) - dstRect.height() / 2);

			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
	}

	public final void update() {
		if (visible
				&& (startTime + zoomDuration + displayDuration) < PinballGame.playTimeMillis) {
			visible = false;
		}
	}

	public final void hide() {
		visible = false;
	}

	public final boolean isVisible() {
		return visible;
	}
}
