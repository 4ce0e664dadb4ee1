/*
 * SurfaceView that runs a fixed-rate loop on its own thread for the scene returned by
 * PinballActivity.getGame. surfaceCreated starts the render thread, recreating it if it has
 * terminated; surfaceDestroyed clears running and joins the thread. Each frame runs update,
 * optionally draws onto a locked canvas scaled to a 320-wide logical width, then sleeps to aim at
 * 40 ms per frame with at least 8 ms of sleep. Frame durations fill a 20-slot ring buffer, and
 * per-frame fps feeds a running average. Touch events are handed straight to the scene.
 */
package net.brironix.app.g2d;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import net.brironix.app.pinball.PinballActivity;
import net.brironix.app.pinball.PinballGame;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Parsed from the SDK string; GameScene uses it to choose the multi-touch path.
	 */
	public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK.trim());

	private static Thread renderThread = null;

	private static int fps = 0;
	/**
	 * Running mean of per-frame fps since the loop started.
	 */
	public static float averageFps = 25.0f;
	private static long frameCount = 0;

	private volatile boolean running = false;

	private boolean surfaceValid = false;
	private SurfaceHolder holder = null;

	private GameScene scene = null;
	private TouchHelper touchHelper = null;

	private boolean sizeKnown = false;
	private int width = 0;
	private int height = 0;
	protected boolean scaled = false;
	protected float scale = 1.0f;

	private boolean paused = false;

	private long startTime = 0;

	private TraceState traceState = TraceState.DO_NOT_TRACE;

	/**
	 * Last 20 frame durations in ms, prefilled with 40 so averageFrameTime reads 40 before any
	 * frame completes.
	 */
	private int[] frameTimes = new int[20];;
	private int frameIndex = 0;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		for (int i = 0; i < frameTimes.length; i++) {
			frameTimes[i] = 40;
		}
		holder = getHolder();
		holder.addCallback(this);

		scene = PinballActivity.getGame();
		scene.attach(this);

		renderThread = new Thread(this);
	}

	public final boolean isScaled() {
		return scaled;
	}

	public final int averageFrameTime() {
		int temp = 0;

		for (int i = 0; i < frameTimes.length; i++) {
			temp += frameTimes[i];
		}
		// Integer division by the buffer length truncates, e.g. a sum of 805 gives 40.
		return temp / 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scene.onTouch(event);
		// Returning true consumes the event, so Android keeps delivering the rest of the gesture.
		return true;
	}

	@Override
	public void run() {
		frameCount = 0;
		try {
			if (!sizeKnown) {
				// Yields until layout gives a width; the size is captured once per view.
				while (getWidth() <= 0) {
					Thread.yield();
				}
				sizeKnown = true;
				width = getWidth();
				height = getHeight();

				if (width > 320) {
					// e.g. width 480 gives scale 320/480, about 0.667.
					scaled = true;
					scale = 320f / width;
				}
			}
			while (running) {
				// frame rate...
				long now = System.currentTimeMillis();
				long waitTime = 0;

				// update
				scene.update();

				if (scene.shouldDraw()) {
					synchronized (holder) {
						Canvas canvas = holder.lockCanvas(null);
						if (canvas != null) {
							if (scaled) {
								// Scaling by 1/scale (1.5 for a 480-wide screen) lets the scene
								// draw in 320-wide coordinates yet fill the surface.
								canvas.scale(1.0f / scale, 1.0f / scale);
							}
							scene.draw(canvas);
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
				// e.g. update and draw take 15 ms, so it sleeps 25; if they take 35, the 5 is
				// raised to 8.
				waitTime = 40 - (System.currentTimeMillis() - now);
				if (waitTime < 8) {
					waitTime = 8;// give other threads a chance
				}
				try {
					Thread.sleep(waitTime);
				} catch (Exception e) {
				}
				// calc FPS...
				long frameMs = System.currentTimeMillis() - now;

				frameTimes[frameIndex] = (int) frameMs;
				frameIndex++;
				if (frameIndex >= 20) {
					frameIndex = 0;
				}
				// frameMs is at least about 8 ms because of the sleep, so this never divides by zero.
				fps = (int) (1000 / frameMs);

				// Incremental mean; frameCount is incremented before dividing, e.g. from 25 with
				// count 0 and fps 20 it becomes (0+20)/1 = 20.
				averageFps = (averageFps * frameCount + fps) / ++frameCount;
			}// while
		} catch (Exception ex) {
			// The handler sits outside the while loop, so any exception ends the loop and the
			// thread.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(baos);
			ex.printStackTrace(pw);
			pw.close();
			try {
				baos.close();
			} catch (Exception e) {
			}
			PinballGame.CrashReporter.report();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceValid = true;

		// A Java Thread can be started only once, so a terminated one is replaced before start.
		if (renderThread.getState() == Thread.State.TERMINATED) {
			renderThread = new Thread(this);
		}
		running = true;
		renderThread.start();
		try {
			renderThread.setPriority(Thread.MAX_PRIORITY);
		} catch (Exception ex) {
			Log.e("GameView", "", ex);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceValid = false;
		running = false;

		// Retries the join until it completes, so the loop has stopped before the surface goes
		// away.
		while (true) {
			try {
				renderThread.join();
				break;
			} catch (Exception e) {
			}
		}
	}
}
