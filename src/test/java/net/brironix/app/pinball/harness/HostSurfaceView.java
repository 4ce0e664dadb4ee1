package net.brironix.app.pinball.harness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface for a SurfaceView under Robolectric (use with
 * {@code @Config(shadows = HostSurfaceView.class)}). Robolectric's own holder gives no canvas;
 * this one gives a Canvas on a bitmap the size of the view while the surface is valid (the Host
 * calls the callbacks), keeps the last frame posted by unlockCanvasAndPost, and the view draws
 * that frame in its place when the window is drawn (as the screen shows a surface behind its
 * window).
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

	private final FrameHolder frameHolder = new FrameHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		// Always the same holder, so the game's locks and posts and the window's draw share one
		// buffer and one last frame.
		return frameHolder;
	}

	public FrameHolder getFrameHolder() {
		return frameHolder;
	}

	@Implementation
	protected void draw(Canvas canvas) {
		drawFrame(canvas);
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		drawFrame(canvas);
	}

	private void drawFrame(Canvas canvas) {
		// Black until the first post, and right of or below a frame smaller than the view.
		canvas.drawColor(Color.BLACK);
		Bitmap frame = frameHolder.getLastFrame();
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}

	/** The holder: a back buffer for lockCanvas and a copy of the last posted frame. */
	public final class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		private Bitmap buffer;
		private Bitmap lastFrame;
		private int posted;
		private volatile boolean valid;
		/**
		 * Volatile because these are set outside the holder's lock, from another thread than the
		 * one that locks.
		 */
		private volatile String failure;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			// Read and cleared together, so one failNextLock fails exactly one lock.
			String message = failure;
			if (message != null) {
				failure = null;
				throw new IllegalStateException(message);
			}
			int w = realView.getWidth();
			int h = realView.getHeight();
			// Null, as from a real holder, while the surface is invalid or the view has no size
			// yet; callers must check.
			if (!valid || w <= 0 || h <= 0) {
				return null;
			}
			// The buffer keeps the previous frame's pixels between locks; only a size change
			// replaces it, with a black one.
			if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
				buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				buffer.eraseColor(Color.BLACK);
			}
			Canvas canvas = new Canvas(buffer);
			// A surface's canvas has no density: bitmaps are drawn at their pixel size.
			canvas.setDensity(Bitmap.DENSITY_NONE);
			return canvas;
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Posts nothing when no canvas was ever given out. The copy keeps the posted frame
			// fixed while the next one is drawn into the buffer.
			if (buffer != null) {
				lastFrame = buffer.copy(Bitmap.Config.ARGB_8888, false);
				posted++;
			}
		}

		@Override
		public synchronized Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}

		/** The last frame posted, or null before the first. */
		public synchronized Bitmap getLastFrame() {
			return lastFrame;
		}

		/** How many frames were posted so far. */
		public synchronized int getPostedFrames() {
			return posted;
		}

		public boolean isValid() {
			return valid;
		}

		void setValid(boolean valid) {
			this.valid = valid;
		}

		/**
		 * The next lockCanvas throws an IllegalStateException with this message (as when the
		 * surface is lost under the game's render thread).
		 */
		public void failNextLock(String message) {
			failure = message;
		}
	}
}
