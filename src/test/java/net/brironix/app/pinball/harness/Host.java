package net.brironix.app.pinball.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import net.brironix.app.pinball.LiteStartTest;
import net.brironix.app.pinball.PinballActivity;
import net.brironix.app.pinball.PinballGame;
import net.brironix.app.pinball.ScoreStore;
import net.brironix.app.pinball.amazon.free.PinballLite;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The host's part around the app inside Robolectric, for the start harness and the tests: it
 * starts an activity (and the activities the app starts later), creates the game's surface (see
 * {@link HostSurfaceView}), lets real time pass while idling the main looper, delivers touches and
 * keys, takes screen shots, reads and answers dialogs, and prints logs, toasts and sounds.
 * It does no part of the app's own work.
 */
public final class Host {

	public static final String DEFAULT_ACTIVITY = "net.brironix.app.pinball.amazon.free.PinballLite";

	/** Real time per idle step, in ms. */
	private static final long STEP_MS = 10;

	/** Length given to every sound, in ms. */
	private static final int SOUND_MS = 800;

	/** Dim of the window behind a dialog (the theme's 0.6). */
	private static final int DIM = 0x99000000;

	private final PrintStream out;

	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private SurfaceView gameView;
	private HostSurfaceView.FrameHolder holder;
	/**
	 * Index of the first toast in getShownToasts not printed yet.
	 */
	private int toastsSeen = 0;
	/** When each shown toast is on screen: the system shows them one after another. */
	private final List<long[]> toastTimes = new ArrayList<>();
	private boolean ended = false;
	/**
	 * Taken from the last ACTION_DOWN, so later events of the gesture share it.
	 */
	private long downTime = 0;
	private boolean printSounds = true;
	/** The app's players that have started, each with what it did at the last look (reportSounds). */
	private final Map<ShadowMediaPlayer, Integer> players = new ConcurrentHashMap<>();
	/**
	 * Time of each player's last start event, used to drop a doubled event.
	 */
	private final Map<ShadowMediaPlayer, Long> startedAt = new ConcurrentHashMap<>();
	/**
	 * Last vibrator state seen, so only a start is printed, not every look while it runs.
	 */
	private boolean vibrating = false;

	public Host(PrintStream out) {
		this.out = out;
	}

	/**
	 * A new start of PinballLite, as a new process (no ScoreStore with its database and settings
	 * left from an earlier start in this JVM), quiet about sounds, up to its title screen.
	 */
	public PinballGame startAtTitle() {
		try {
			// Closes the old store's database before dropping it, so the next getInstance opens a
			// fresh one.
			Field instance = ScoreStore.class.getDeclaredField("instance");
			instance.setAccessible(true);
			if (instance.get(null) != null) {
				((ScoreStore) instance.get(null)).closeDb();
			}
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Only the first start sets up the device and turns sound printing off; a later start goes
		// through launch and stops the running activity first.
		if (controller == null) {
			installDevice();
			setPrintSounds(false);
		}
		start(PinballLite.class);
		PinballGame game = PinballActivity.getGame();
		// 0x0100 is the title state, as in the tests.
		if (!waitFor(() -> LiteStartTest.state(game) == 0x0100, 60000)) {
			throw new AssertionError("title screen");
		}
		return game;
	}

	/**
	 * The device's part: the app's logs go to the output, and every sound resource plays (for
	 * SOUND_MS, looping if asked), printing its name when it starts (and when it is paused,
	 * stopped or resumed, see reportSounds); the vibrator's starts are printed too.
	 */
	public void installDevice() {
		ShadowLog.stream = out;
		// Players that the loop below restarted. Their next start event is not printed, so a
		// looping sound prints "sound:" once.
		final Set<ShadowMediaPlayer> looped = Collections.synchronizedSet(new HashSet<>());
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Every source lasts SOUND_MS and prepares with no delay.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
			// 1 ms after each start the player counts as playing (-1) for reportSounds.
			info.scheduleEventAtOffset(1, (player, shadow) -> {
				players.put(shadow, -1);
				// A restart of a playing player (pause, seekTo(0), start) can bring this event twice.
				Long last = startedAt.put(shadow, SystemClock.uptimeMillis());
				// A second event less than 5 ms after the first is taken as the same start.
				boolean again = last != null && SystemClock.uptimeMillis() - last < 5;
				if (!looped.remove(shadow) && !again && printSounds) {
					out.println("sound: " + resourceName(shadow.getSourceResId()));
				}
			});
			// The end of the sound. Robolectric's own end event restarts a looping player from
			// inside the event, which schedules its next events twice (they double each round);
			// this one restarts it once, from outside the event.
			info.events.remove(SOUND_MS);
			info.scheduleEventAtOffset(SOUND_MS, (player, shadow) -> {
				// Stopped first; a looping player is rewound and started again afterwards.
				shadow.doStop();
				if (player.isLooping()) {
					shadow.setCurrentPosition(0);
					// Posted, so the restart happens after this event has returned. It goes ahead
					// only if the app has not paused or stopped the player in the meantime.
					shadow.getHandler().post(() -> {
						if (shadow.getState() == ShadowMediaPlayer.State.STARTED && !shadow.isReallyPlaying()) {
							looped.add(shadow);
							shadow.doStart();
						}
					});
				} else {
					// A non-looping sound ends the way a finished one does: the app's completion
					// listener runs.
					shadow.invokeCompletionListener();
				}
			});
			return info;
		});
	}

	/**
	 * Prints what changed since the last look: a started player paused ("paused" mid-sound,
	 * "stopped" when also rewound to 0), a player paused mid-sound started again ("resumed"), the
	 * vibrator starting.
	 */
	private void reportSounds() {
		for (Map.Entry<ShadowMediaPlayer, Integer> entry : players.entrySet()) {
			ShadowMediaPlayer shadow = entry.getKey();
			ShadowMediaPlayer.State state = shadow.getState();
			// -1 playing, 0.. paused at that position, -2 anything else
			int now = state == ShadowMediaPlayer.State.STARTED ? -1
					: state != ShadowMediaPlayer.State.PAUSED ? -2 : pausedAt(shadow);
			int before = entry.getValue();
			// now > 0 means paused mid-sound.
			if (before == -1 && now > 0) {
				// the app's thread may be between its pause() and its seekTo(0): look again
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				now = pausedAt(shadow);
			}
			entry.setValue(now);
			String name = resourceName(shadow.getSourceResId());
			// A position of 0 (rewound) prints "stopped", any other position "paused".
			if (before == -1 && now >= 0 && printSounds) {
				out.println((now > 0 ? "sound paused: " : "sound stopped: ") + name);
			} else if (before > 0 && now == -1 && shadow.getCurrentPositionRaw() > 1 && printSounds) {
				out.println("sound resumed: " + name);
			}
		}
		ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
		if (vibrator.isVibrating() && !vibrating && printSounds) {
			out.println("vibrate: " + vibrator.getMilliseconds() + " ms");
		}
		vibrating = vibrator.isVibrating();
	}

	/** Where a paused player stands, or where its pending seek takes it. */
	private static int pausedAt(ShadowMediaPlayer shadow) {
		// A pending seekTo(0) after pause already counts as 0, so the stop is seen before the seek
		// is applied.
		return shadow.getPendingSeek() >= 0 ? shadow.getPendingSeek() : shadow.getCurrentPositionRaw();
	}

	public void setPrintSounds(boolean printSounds) {
		this.printSounds = printSounds;
	}

	/** Starts an activity of the manifest by class name (full, or the simple name). */
	public Activity start(String name) throws ClassNotFoundException {
		return launch(resolve(name), null);
	}

	public Activity start(Class<? extends Activity> cls) {
		return launch(cls, null);
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> resolve(String name) throws ClassNotFoundException {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// ".Name" is relative to the package name.
		if (name.startsWith(".")) {
			name = pkg + name;
		}
		// A simple name takes the first manifest activity ending in "." + name. With no match the
		// name stays as it is, and Class.forName throws ClassNotFoundException.
		if (name.indexOf('.') < 0) {
			try {
				ActivityInfo[] infos = RuntimeEnvironment.getApplication().getPackageManager()
						.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
				for (int i = 0; infos != null && i < infos.length; i++) {
					if (infos[i].name.endsWith("." + name)) {
						name = infos[i].name;
						break;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				throw new ClassNotFoundException(name, e);
			}
		}
		return (Class<? extends Activity>) Class.forName(name, true, Host.class.getClassLoader());
	}

	private Activity launch(Class<? extends Activity> cls, Intent intent) {
		if (controller != null) {
			// The new activity comes to the front: the old one stops and loses its surface.
			controller.pause();
			destroySurface();
			controller.stop();
		}
		out.println("activity: " + cls.getName());
		controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		// setup runs create, start and resume and makes the window visible.
		controller.setup();
		activity = controller.get();
		// The layout must have run before the surface view is looked for and its size is read.
		idle();
		gameView = findSurfaceView(activity.getWindow().getDecorView());
		// Stays null for an activity without a SurfaceView; then the surface, the frame and the
		// screen methods do nothing or give null.
		holder = null;
		if (gameView != null) {
			holder = ((HostSurfaceView) Shadow.extract(gameView)).getFrameHolder();
			createSurface();
		}
		return activity;
	}

	private static SurfaceView findSurfaceView(View view) {
		if (view instanceof SurfaceView) {
			return (SurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				SurfaceView found = findSurfaceView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The surface appears: the holder gives canvases and its callbacks hear of it. */
	public void createSurface() {
		// Guards against a second surfaceCreated for a surface that is already valid.
		if (holder == null || holder.isValid()) {
			return;
		}
		holder.setValid(true);
		// A copy, since a callback may add or remove callbacks while the loop runs.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, gameView.getWidth(), gameView.getHeight());
		}
	}

	/** The surface goes away (the callbacks stop the render thread). */
	public void destroySurface() {
		if (holder == null || !holder.isValid()) {
			return;
		}
		holder.setValid(false);
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** Runs what is due on the main looper now, without letting time pass. */
	public void idle() {
		ShadowLooper.idleMainLooper();
		afterIdle();
	}

	/** Lets ms of real time pass in small steps, the main looper's clock keeping pace. */
	public void waitMs(long ms) {
		long end = System.nanoTime() + ms * 1000000L;
		// do-while, so even ms = 0 runs one step.
		do {
			step();
		} while (System.nanoTime() < end && !ended);
	}

	/** Waits (as waitMs) until the condition holds or timeoutMs passed; returns the condition. */
	public boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
		long end = System.nanoTime() + timeoutMs * 1000000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() >= end || ended) {
				// Checked once more at the timeout, so a condition that just became true still
				// counts.
				return condition.getAsBoolean();
			}
			step();
		}
		return true;
	}

	private void step() {
		long start = System.nanoTime();
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The looper advances by the time that really passed (a 10 ms sleep may take longer), and
		// always by at least 1 ms.
		long elapsed = Math.max(1, (System.nanoTime() - start) / 1000000L);
		ShadowLooper.idleMainLooper(elapsed, TimeUnit.MILLISECONDS);
		afterIdle();
	}

	private void afterIdle() {
		reportSounds();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		while (toastsSeen < toasts.size()) {
			Toast toast = toasts.get(toastsSeen++);
			out.println("toast: " + toastText(toast));
			// Toasts queue: each begins at the later of now and the previous end. A short toast
			// shown at 1000 while the previous one ends at 2500 is on screen from 2500 to 4500.
			long begin = Math.max(SystemClock.uptimeMillis(), toastTimes.isEmpty() ? 0 : toastTimes.get(toastTimes.size() - 1)[1]);
			toastTimes.add(new long[] { begin, begin + (toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000) });
		}
		Intent next;
		// Each activity the app started is launched in turn until the process has ended.
		while (!ended && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				out.println("intent (no activity here): " + next);
				// An intent without a component only gets printed.
				continue;
			}
			try {
				launch(resolve(next.getComponent().getClassName()), next);
			} catch (ClassNotFoundException e) {
				out.println("intent (no such activity): " + next);
			}
		}
		// Ended by killProcess: no more steps, starts or frames after this.
		if (!ended && org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid())) {
			ended = true;
			out.println("process ended (killProcess)");
			destroySurface();
		}
	}

	private static String toastText(Toast toast) {
		try {
			Field text = ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			// The text is read from the shadow's private field; "?" if it cannot be read.
			return String.valueOf(text.get(Shadow.extract(toast)));
		} catch (ReflectiveOperationException e) {
			return "?";
		}
	}

	private static String resourceName(int id) {
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			// An id without a resource name prints as hex.
			return "0x" + Integer.toHexString(id);
		}
	}

	/** True once the app ended its process. */
	public boolean isEnded() {
		return ended;
	}

	public Activity getActivity() {
		return activity;
	}

	public ActivityController<? extends Activity> getController() {
		return controller;
	}

	public SurfaceView getGameView() {
		return gameView;
	}

	public HostSurfaceView.FrameHolder getHolder() {
		return holder;
	}

	/** The game's last posted frame, or null. */
	public Bitmap getLastFrame() {
		return holder == null ? null : holder.getLastFrame();
	}

	// ----------------------------------------------------------------- input

	/** One touch event at screen pixel (x, y): MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP. */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		Dialog dialog = getShownDialog();
		if (dialog != null) {
			// A dialog's window takes the touches; its origin is where it is drawn.
			int[] origin = dialogOrigin(dialog);
			// Moved into the dialog's coordinates; the dialog is centred, see dialogOrigin.
			MotionEvent event = MotionEvent.obtain(downTime, now, action, x - origin[0], y - origin[1], 0);
			dialog.getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
		} else {
			MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
			activity.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// 80 ms between down and up, with the looper running.
		waitMs(80);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(float x1, float y1, float x2, float y2, long ms) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		long start = System.nanoTime();
		// At least 1 ms, so t is never divided by zero. The last move lands exactly on (x2, y2) at
		// t = 1; 400 ms gives about 20 moves, one every 20 ms.
		long total = Math.max(1, ms);
		while (true) {
			waitMs(20);
			float t = Math.min(1f, (System.nanoTime() - start) / 1000000f / total);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
			if (t >= 1f) {
				break;
			}
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** A key pressed and released (to the dialog on screen, else to the activity). */
	public void key(int keyCode) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		Dialog dialog = getShownDialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			activity.dispatchKeyEvent(down);
			activity.dispatchKeyEvent(up);
		}
		idle();
	}

	/** The app goes to the background: paused, surface gone, stopped. */
	public void pause() {
		controller.pause();
		// The surface is destroyed between pause and stop, which ends the render thread.
		destroySurface();
		controller.stop();
		idle();
	}

	/** The app comes back: restarted, resumed, a new surface. */
	public void resume() {
		controller.restart();
		controller.resume();
		idle();
		// The surface comes last, after the resume has been idled.
		createSurface();
	}

	/** Ends the game's render thread (before the test ends). */
	public void stop() {
		destroySurface();
	}

	// ----------------------------------------------------------------- screen

	/** What the screen shows: the window (the game's last frame in its view), a dialog on top. */
	public Bitmap screen() {
		View decor = activity.getWindow().getDecorView();
		// At least 1, since createBitmap rejects a zero size.
		int w = Math.max(1, decor.getWidth());
		int h = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < toastTimes.size(); i++) {
			// Index i of toastTimes matches index i of getShownToasts, as afterIdle appends both
			// in the same order.
			if (toastTimes.get(i)[0] <= now && now < toastTimes.get(i)[1]) {
				drawToast(canvas, toastText(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(i)), w, h);
			}
		}
		Dialog dialog = getShownDialog();
		if (dialog != null) {
			// The dim covers the whole window, toasts included, before the dialog is drawn centred
			// on top.
			canvas.drawColor(DIM);
			int[] origin = dialogOrigin(dialog);
			canvas.save();
			canvas.translate(origin[0], origin[1]);
			dialog.getWindow().getDecorView().draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	/** A toast as the system shows it: its lines on a dark box near the bottom. */
	private static void drawToast(Canvas canvas, String text, int w, int h) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(13);
		String[] lines = text.split("\n");
		float top = h - 48 - lines.length * 18;
		paint.setColor(0xE0333333);
		canvas.drawRect(8, top, w - 8, top + lines.length * 18 + 12, paint);
		paint.setColor(0xFFFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 16, top + 20 + i * 18, paint);
		}
	}

	public void shot(File file) throws IOException {
		Bitmap bitmap = screen();
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream os = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		out.println("shot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	// ----------------------------------------------------------------- dialogs

	/** The dialog on screen (the last shown that still shows), or null. */
	public Dialog getShownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// From the end: the last shown dialog that still shows.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private int[] dialogOrigin(Dialog dialog) {
		View decor = activity.getWindow().getDecorView();
		View view = dialog.getWindow().getDecorView();
		return new int[] { (decor.getWidth() - view.getWidth()) / 2, (decor.getHeight() - view.getHeight()) / 2 };
	}

	/** Prints the dialog on screen: title, message, items, texts, text field, buttons. */
	public void printDialog() {
		Dialog dialog = getShownDialog();
		if (dialog == null) {
			out.println("dialog: none");
			return;
		}
		out.println("dialog: " + dialog.getClass().getSimpleName());
		View decor = dialog.getWindow().getDecorView();
		List<View> views = new ArrayList<>();
		collect(decor, views);
		CharSequence title = null;
		if (dialog instanceof AlertDialog) {
			title = ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle();
		} else {
			title = ((ShadowDialog) Shadow.extract(dialog)).getTitle();
		}
		if (title != null && title.length() > 0) {
			out.println("  title: " + title);
		}
		for (View view : views) {
			if (view instanceof ListView) {
				ListView list = (ListView) view;
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					boolean checked = list.getChoiceMode() != ListView.CHOICE_MODE_NONE && list.isItemChecked(i);
					out.println("  item " + i + ": " + adapter.getItem(i) + (checked ? " (checked)" : ""));
				}
			} else if (view instanceof EditText) {
				out.println("  text field: \"" + ((EditText) view).getText() + "\"");
			} else if (view instanceof Button) {
				out.println("  button " + buttonName(dialog, view) + ": " + ((Button) view).getText());
			} else if (view instanceof TextView) {
				CharSequence text = ((TextView) view).getText();
				// Text equal to the title is not printed twice.
				if (text != null && text.length() > 0 && (title == null || !text.toString().equals(title.toString()))) {
					String label = view.getId() == android.R.id.message ? "message" : "text";
					out.println("  " + label + ": " + text);
				}
			}
		}
	}

	private static String buttonName(Dialog dialog, View view) {
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			if (view == alert.getButton(AlertDialog.BUTTON_POSITIVE)) {
				return "positive";
			}
			if (view == alert.getButton(AlertDialog.BUTTON_NEGATIVE)) {
				return "negative";
			}
			if (view == alert.getButton(AlertDialog.BUTTON_NEUTRAL)) {
				return "neutral";
			}
		}
		return "";
	}

	/** Visible views in drawing order; a list's rows are left to the list. */
	private static void collect(View view, List<View> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A ListView is added whole; printDialog reads its rows through the adapter.
		if (view instanceof ListView || !(view instanceof ViewGroup)) {
			views.add(view);
			return;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			collect(group.getChildAt(i), views);
		}
	}

	/** Presses the dialog's "positive", "negative" or "neutral" button. */
	public void press(String which) {
		Dialog dialog = getShownDialog();
		if (!(dialog instanceof AlertDialog)) {
			out.println("press: no dialog with buttons");
			return;
		}
		// Any word other than "positive" or "negative" means the neutral button.
		int id = "positive".equals(which) ? AlertDialog.BUTTON_POSITIVE
				: "negative".equals(which) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		Button button = ((AlertDialog) dialog).getButton(id);
		if (button == null || button.getVisibility() != View.VISIBLE) {
			out.println("press: the dialog has no " + which + " button");
			return;
		}
		button.performClick();
		idle();
	}

	/** Presses item n of the dialog's list. */
	public void pressItem(int n) {
		Dialog dialog = getShownDialog();
		if (!(dialog instanceof AlertDialog)) {
			out.println("press: no dialog with items");
			return;
		}
		((ShadowAlertDialog) Shadow.extract(dialog)).clickOnItem(n);
		idle();
	}

	/** Types text into the dialog's text field (it replaces what the field held). */
	public void type(String text) {
		Dialog dialog = getShownDialog();
		List<View> views = new ArrayList<>();
		if (dialog != null) {
			collect(dialog.getWindow().getDecorView(), views);
		}
		for (View view : views) {
			if (view instanceof EditText) {
				((EditText) view).setText(text);
				idle();
				return;
			}
		}
		out.println("type: no text field on screen");
	}
}
