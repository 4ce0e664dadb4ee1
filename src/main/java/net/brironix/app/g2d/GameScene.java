/*
 * Abstract base for a scene that GameView drives: the view calls attach, forwards each touch to
 * onTouch, and its render loop calls update, shouldDraw and draw. Touches are reduced to a pointer
 * index of 0 or 1 and coordinates, which are multiplied by the view's scale when it is scaled.
 * They are then fed into two TouchState slots that subclasses read through regions. Each
 * constructor call publishes itself through the static accessor, and attach captures the screen
 * size from DisplayConfig.
 */
package net.brironix.app.g2d;

import android.graphics.Canvas;
import android.view.MotionEvent;

import net.brironix.app.pinball.PinballActivity;
import net.brironix.app.pinball.free.engine.DisplayConfig;
import net.brironix.app.pinball.free.engine.TouchState;

public abstract class GameScene {
	private final static String tag = GameScene.class.getSimpleName();

	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently built scene.
	 */
	private static GameScene instance = null;

	private int screenWidth = 0;
	private int screenHeight = 0;
	private String currentAction;

	protected GameView view;

	private TouchHelper touchHelper = new TouchHelper();

	protected TouchState[] regions = new TouchState[2];

	/**
	 * Thread that delivered the first touch since the last attach; its priority is raised only
	 * once.
	 */
	private Thread touchThread = null;

	// ///////////////////////////////////////////////////////////////////////
	// GameScene方法
	// ///////////////////////////////////////////////////////////////////////
	public GameScene() {
		// 初始化触摸区
		for (int i = 0; i < regions.length; i++) {
			regions[i] = new TouchState();
		}

		instance = this;
	}

	/**
	 * Records a label for the action, then routes it to a slot; ACTION_OUTSIDE only clears the
	 * held state of the indexed slot.
	 */
	private void dispatchPointer(int pointerIndex, float x, float y, int type) {

		switch (type) {
		case MotionEvent.ACTION_DOWN:
			currentAction = "按下手指";
			break;
		case MotionEvent.ACTION_MOVE:
			currentAction = "移动手指";
			break;
		case MotionEvent.ACTION_UP:
			currentAction = "放开手指";
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			currentAction = "手指1按下";
			break;
		case MotionEvent.ACTION_POINTER_UP:
			currentAction = "手指1放开";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			currentAction = "手指2按下";
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			currentAction = "手指2放开";
			break;
		case MotionEvent.ACTION_OUTSIDE:
			currentAction = "手指移出屏幕";
			break;
		default:
			currentAction = "";
		}

		switch (type) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			regions[pointerIndex].press(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			regions[pointerIndex].move(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// A final ACTION_UP means no finger remains, so both slots are released regardless of
			// index.
			regions[0].release(x, y);
			regions[1].release(x, y);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// If the indexed slot is already released or has a pending release, the other slot is
			// released instead; e.g. index 1 lifts while slot 1 is released, so slot 0 gets the
			// release.
			int idx = pointerIndex;
			if (regions[idx].isReleased() || regions[idx].hasRelease()) {
				idx = 1 - idx;
			}
			regions[idx].release(x, y);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			regions[pointerIndex].clearHeld();
			break;
		}
	}

	public static GameScene getInstance() {
		return instance;
	}

	/*
	 * 触摸事件处理
	 */
	final void onTouch(MotionEvent event) {

		if (touchThread == null) {
			touchThread = Thread.currentThread();
			touchThread.setPriority(Thread.MAX_PRIORITY);
		}

		float x = 0;
		float y = 0;
		int action = 0;
		int actionId = 0;

		if (GameView.sdkVersion >= 8) {
			actionId = touchHelper.actionIndex(event);
			x = touchHelper.pointerX(event, actionId);
			y = touchHelper.pointerY(event, actionId);
			// The raw action keeps the pointer-index bits, so a second finger going down arrives
			// as ACTION_POINTER_2_DOWN rather than ACTION_POINTER_DOWN.
			action = event.getAction();
		} else {
			// SDK 8 以下系统调用旧的方式
			x = event.getX();
			y = event.getY();
			action = event.getAction();
		}

		// On the older path actionId stays 0, so every touch goes to slot 0.
		if (actionId >= 0 && actionId < 2) {// 多点触摸的索引值有效
			// Maps screen pixels to the 320-wide logical space; e.g. width 480 gives scale of
			// about 0.667, so x 240 becomes 160.
			if (view.scaled) {
				dispatchPointer(actionId, x * view.scale, y * view.scale, action);
			} else {
				dispatchPointer(actionId, x, y, action);
			}
		}
	}

	final void attach(GameView view) {
		// Cleared so the first touch after re-attaching records its thread again.
		touchThread = null;
		this.view = view;
		DisplayConfig.init(PinballActivity.instance);
		int w = DisplayConfig.getWidth();
		int h = DisplayConfig.getHeight();
		// 保存屏幕大小参数
		screenWidth = w;
		screenHeight = h;
	}

	public abstract void update();

	public abstract void draw(Canvas canvas);

	public abstract boolean shouldDraw();

	public int getScreenHeight() {
		return screenHeight;
	}

	public final GameView getView() {
		return view;
	}

	public final int getScreenWidth() {
		return screenWidth;
	}

	public final void resetRegions() {
		for (int i = 0; i < regions.length; i++) {
			regions[i].reset();
		}
	}
}
