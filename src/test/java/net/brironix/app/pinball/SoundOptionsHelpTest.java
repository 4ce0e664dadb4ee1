/*
 * Drives the pinball app inside Robolectric through Host and checks sounds, settings, credits and
 * help. Each test reaches the title screen with toTitle, moves between screens with tapTo, and
 * then checks two things: the lines Host prints into the shared log, and pixels of the game's last
 * frame. The log only grows, so a test records its size as a mark before acting, and heard
 * searches only past that mark. ScoreStore's singleton is cleared before and after each test, so
 * every start reads the stored settings afresh.
 */
package net.brironix.app.pinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.brironix.app.pinball.amazon.free.PinballLite;
import net.brironix.app.pinball.free.R;
import net.brironix.app.pinball.harness.Host;
import net.brironix.app.pinball.harness.HostSurfaceView;

/**
 * Issue 5: the sounds follow the game and the activity; the options toggle, show and keep the
 * sound and vibration settings (both on at first start); the credits screen; the help screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp", shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundOptionsHelpTest {
	/**
	 * These are the values LiteStartTest.state returns on the title, options, help and credits
	 * screens; tapTo and the waits compare state() against them.
	 */
	private static final int TITLE = 0x0100, OPTIONS = 0x0401, HELP = 0x0501, CREDITS = 0x0600;

	/** What the host printed: the sounds started, paused, stopped, resumed. */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	/**
	 * Null until toTitle runs, so stop skips it when a test failed earlier.
	 */
	private Host host;
	private PinballGame game;

	/** The app's ScoreStore is made again, as in a new process, reading the stored settings. */
	@Before
	public void newProcess() throws ReflectiveOperationException {
		Field instance = ScoreStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// With the static field null, the next ScoreStore.getInstance() builds a new store.
		instance.set(null, null);
	}

	@After
	public void stop() throws ReflectiveOperationException {
		if (host != null) {
			// Destroying the surface ends the game's render thread before the next test starts.
			host.stop();
		}
		// Clearing the store again keeps this test's store away from the next test.
		newProcess();
	}

	@Test
	public void soundsFollowTheGameTheMenuAndTheActivity() throws IOException {
		// a sound the device cannot make stays silent; the others play
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.sfx_fall), new IOException());
		toTitle();
		assertTrue("title music from loading on", heard(0, "sound: m_title"));
		// Checks after this mark must find new lines, so the m_title line printed during loading
		// cannot satisfy them.
		int mark = log.size();
		host.pause();
		host.resume();
		assertTrue("activity pause and resume", heard(mark, "sound paused: m_title") && heard(mark, "sound resumed: m_title"));
		host.tap(160, 200);
		assertTrue("start", heard(mark, "sound stopped: m_title") && heard(mark, "sound: sfx_start"));
		host.drag(300, 300, 300, 420, 400);
		assertTrue("pull, launch", heard(mark, "sound: sfx_pull") && heard(mark, "sound: sfx_launch"));
		host.tap(60, 440);
		assertTrue("flipper", heard(mark, "sound: sfx_pin"));
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("the in-game menu pauses", heard(mark, "sound paused: sfx_pin"));
		// A fresh mark makes "title music again" need a second m_title line.
		mark = log.size();
		tapTo(160, 233, TITLE);
		assertTrue("title music again", heard(mark, "sound: m_title"));
		host.pause();
		host.resume();
		assertTrue(heard(mark, "sound resumed: m_title"));
		// Host prints "resumed" only for a player paused mid-sound that starts again, so this line
		// appears only if the game's sound survived leaving the game.
		assertFalse("leaving the game stopped its sounds", log.toString().substring(mark).contains("resumed: sfx_pin"));
	}

	@Test
	public void optionsToggleShowAndKeepTheSettings() throws ReflectiveOperationException {
		toTitle();
		SharedPreferences prefs = host.getActivity().getSharedPreferences("netm_game_pinball", Context.MODE_PRIVATE);
		SettingsStore settings = ScoreStore.getInstance().getSettings();
		assertTrue("both on at first start", settings.isSoundOn() && settings.isVibrationOn());
		tapTo(160, 380, OPTIONS);
		host.waitMs(300);
		// This frame shows the sound-on image; row 179, the tapped row, is compared after the
		// toggle.
		Bitmap soundOn = host.getLastFrame();
		int mark = log.size();
		host.tap(160, 179);
		// The default is the opposite of the expected value, so the wait passes only once "false"
		// is actually stored, not while the key is missing.
		assertTrue(host.waitFor(() -> !prefs.getBoolean("soundOn", true), 5000));
		assertTrue("sound off stops the music", heard(mark, "sound stopped: m_title"));
		host.waitMs(300);
		assertFalse("the soundoff image", sameRow(soundOn, host.getLastFrame(), 179));

		mark = log.size();
		host.tap(160, 254);
		assertTrue(host.waitFor(() -> !prefs.getBoolean("vibrationOn", true), 5000));
		host.tap(160, 254);
		assertTrue(host.waitFor(() -> prefs.getBoolean("vibrationOn", false), 5000));
		assertTrue("turning vibration on vibrates", heard(mark, "vibrate: 100 ms"));
		String since = log.toString().substring(mark);
		// Host prints "vibrate:" only when the vibrator goes from idle to vibrating, so equal
		// first and last indexes mean the off tap did not vibrate and the on tap vibrated once.
		assertEquals("once", since.indexOf("vibrate: "), since.lastIndexOf("vibrate: "));
		assertFalse("with sound off nothing plays", since.contains("sound: "));

		// A new store reads the settings back from SharedPreferences, as a restarted app would.
		newProcess();
		assertFalse("a second start keeps sound off", ScoreStore.getInstance().getSettings().isSoundOn());
		assertTrue(ScoreStore.getInstance().getSettings().isVibrationOn());
	}

	@Test
	public void creditsShowTheAboutTextWrappedWithTheVersion() {
		toTitle();
		String version = ((PinballActivity) host.getActivity()).getVersionName();
		assertTrue(version != null && !version.isEmpty() && PinballBitmaps.aboutText.contains("Version " + version + "\n"));
		tapTo(160, 380, OPTIONS);
		tapTo(160, 326, CREDITS);
		// text pixels (0xFFB9AD) on many rows, all inside the 16 pixel margins
		assertTrue("the text is drawn", host.waitFor(() -> textRows(host.getLastFrame()) > 100, 5000));
		int[] span = textSpan(host.getLastFrame());
		// On the 320 pixel wide screen the text must lie within 16..304.
		assertTrue("wrapped to the width: " + span[0] + ".." + span[1], span[0] >= 16 && span[1] <= 320 - 16);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("back to the options", host.waitFor(() -> state() == OPTIONS, 5000));
	}

	@Test
	public void helpFromTheTitleAndBackByTheBackKey() {
		toTitle();
		tapTo(160, 320, HELP);
		assertFalse("help_title, help_word, ui_bg loaded", PinballBitmaps.helpBitmaps[0].isRecycled()
				|| PinballBitmaps.helpBitmaps[1].isRecycled() || PinballBitmaps.helpBitmaps[2].isRecycled());
		// the game takes the back key 500 ms after a screen opens
		host.waitMs(600);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("back key", host.waitFor(() -> state() == TITLE, 5000));
		// Only the first help bitmap is checked for release.
		assertTrue("released on leaving", PinballBitmaps.helpBitmaps[0].isRecycled());
	}

	private void toTitle() {
		// Autoflush sends each printed line into the log at once, where heard can find it.
		host = new Host(new PrintStream(log, true));
		host.installDevice();
		host.start(PinballLite.class);
		game = PinballActivity.getGame();
		// Loading can take long, so this wait allows 60 seconds.
		assertTrue("title screen", host.waitFor(() -> game.loaded && state() == TITLE, 60000));
	}

	private int state() {
		return LiteStartTest.state(game);
	}

	private void tapTo(int x, int y, int state) {
		host.tap(x, y);
		// The failure message names the state in hex, e.g. "state 0x401" for OPTIONS.
		assertTrue("state 0x" + Integer.toHexString(state), host.waitFor(() -> state() == state, 5000));
	}

	/** Waits for the host to print line after the first mark bytes of the log. */
	private boolean heard(int mark, String line) {
		// Adding the line separator stops a prefix from matching: "sound: sfx_pin" will not match
		// a longer name that starts with it.
		return host.waitFor(() -> log.toString().substring(mark).contains(line + System.lineSeparator()), 5000);
	}

	private static boolean sameRow(Bitmap a, Bitmap b, int y) {
		// Walks a's width, so b must be at least as wide.
		for (int x = 0; x < a.getWidth(); x++) {
			if (a.getPixel(x, y) != b.getPixel(x, y)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isText(int pixel) {
		// Each colour channel may differ by up to 7 from FF, B9, AD, which lets anti-aliased edges
		// pass; for example, 0xFFFEBBA9 differs by 1, 2 and 4. Alpha is ignored.
		return Math.abs(((pixel >> 16) & 0xFF) - 0xFF) < 8 && Math.abs(((pixel >> 8) & 0xFF) - 0xB9) < 8
				&& Math.abs((pixel & 0xFF) - 0xAD) < 8;
	}

	private static int textRows(Bitmap frame) {
		int rows = 0;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (isText(frame.getPixel(x, y))) {
					// One text pixel is enough to count the row, so the scan stops there.
					rows++;
					break;
				}
			}
		}
		return rows;
	}

	/** The leftmost and rightmost text pixel. */
	private static int[] textSpan(Bitmap frame) {
		// The start values are replaced by any text pixel; a frame without text returns {width,
		// -1}.
		int[] span = { frame.getWidth(), -1 };
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (isText(frame.getPixel(x, y))) {
					span[0] = Math.min(span[0], x);
					span[1] = Math.max(span[1], x);
				}
			}
		}
		return span;
	}
}
