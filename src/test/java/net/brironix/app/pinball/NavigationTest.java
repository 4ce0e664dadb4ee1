/*
 * Starts the app at the title for each test and walks its screens by tapping drawn positions and
 * pressing back. It reads PinballGame's state, its paused flag and private popup fields to tell
 * where the game is. Each step waits up to ten seconds for the expected screen and fails with its
 * label if the screen does not come.
 */
package net.brironix.app.pinball;

import static net.brironix.app.pinball.LiteStartTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.brironix.app.pinball.harness.Host;
import net.brironix.app.pinball.harness.HostSurfaceView;

/**
 * Jobs 2 and 6, the screens of PinballTable as PinballGame joins them: the title's play, help
 * and options, the exit popup, and the in-game menu's four choices. Taps are at the drawn rows
 * and buttons on the 320x480 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp", shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
	private static final int TITLE = 0x0100, RUNNING = 0x0201, HISCORES = 0x0301, OPTIONS = 0x0401, HELP = 0x0501;

	private Host host;
	private PinballGame game;

	@Before
	public void startAtTitle() {
		host = new Host(System.out);
		game = host.startAtTitle();
		// Loading has finished by the time the title is up.
		assertEquals(100, game.loadProgress);
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Taps (x, y) and waits until the condition holds and no dialog is up. */
	private void tap(int x, int y, String what, BooleanSupplier then) {
		host.tap(x, y);
		// Also needs no dialog on screen, so a step that opens one fails.
		assertTrue(what, host.waitFor(() -> then.getAsBoolean() && host.getShownDialog() == null, 10000));
	}

	private void back(String what, BooleanSupplier then) {
		host.key(KeyEvent.KEYCODE_BACK);
		// Unlike tap, back does not wait for dialogs to close.
		assertTrue(what, host.waitFor(then, 10000));
	}

	private boolean paused() {
		// The in-game menu is not a state of its own: the game stays RUNNING with paused set.
		return state(game) == RUNNING && game.paused;
	}

	private static Object read(Object owner, String name) {
		try {
			// Looks only at the runtime class of owner, so the field must be declared there and
			// not in a superclass.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The exit popup is up and has slid into its place. */
	private boolean popupUp() {
		return (Boolean) read(game, "showExitPopup") && (Integer) read(game.scene, "scroll") == 0;
	}

	private void play() {
		tap(160, 200, "play", () -> state(game) == RUNNING && game.currentBoard == game.boards[0]);
	}

	@Test
	public void playShowsTableOneWithBallOnPlungerAndScoreLine() {
		play();
		// Gives the ball time to settle on the plunger before its position is checked.
		host.waitMs(500);
		PhysicsBody ball = game.currentBoard.ball;
		assertEquals("waits for the plunger", BodyPhase.INIT, ball.phase);
		assertEquals(game.currentBoard.pivot.x, ball.x, 8);
		assertEquals(game.currentBoard.pivot.y, ball.y, 12);
		// the score label is drawn as it is at its place (10, 480 - 44)
		Bitmap label = PinballBitmaps.menuBitmaps[2];
		Bitmap frame = host.getLastFrame();
		int opaque = 0;
		for (int y = 0; y < label.getHeight(); y++) {
			for (int x = 0; x < label.getWidth(); x++) {
				// Only fully opaque label pixels are compared, since blended ones depend on what
				// lies under them.
				if (label.getPixel(x, y) >>> 24 == 0xFF) {
					assertEquals(label.getPixel(x, y), frame.getPixel(10 + x, 436 + y));
					opaque++;
				}
			}
		}
		// Fails if the label had no opaque pixel, which would leave the loop checking nothing.
		assertTrue(opaque > 0);
	}

	@Test
	public void inGameMenuChoicesLeadWhereTheySay() {
		play();
		// From the top, the menu rows are resume at y 183, quit at 232, hiscores at 283 and
		// options at 332; (80, 452) on hiscores or options returns to the paused game.
		back("back opens the menu", this::paused);
		tap(160, 183, "resume", () -> state(game) == RUNNING && !game.paused);
		back("menu again", this::paused);
		tap(160, 283, "hiscores", () -> state(game) == HISCORES);
		tap(80, 452, "play goes back to the paused game", this::paused);
		tap(160, 332, "options", () -> state(game) == OPTIONS);
		tap(80, 452, "play goes back to the paused game", this::paused);
		tap(160, 232, "quit", () -> state(game) == TITLE);
	}

	@Test
	public void helpAndOptionsReturnToTitleByMenuButton() {
		// Help is at y 320 and options at y 380 on the title; (240, 452) is the menu button on
		// both screens.
		tap(160, 320, "help", () -> state(game) == HELP);
		tap(240, 452, "menu button", () -> state(game) == TITLE);
		tap(160, 380, "options", () -> state(game) == OPTIONS);
		tap(240, 452, "menu button", () -> state(game) == TITLE);
	}

	@Test
	public void backOnTitleAsksNoClosesYesEnds() {
		back("popup", this::popupUp);
		// (212, 298) is the popup's no button and (92, 298) its yes button.
		tap(212, 298, "no closes it", () -> !(Boolean) read(game, "showExitPopup") && state(game) == TITLE);
		assertFalse(host.isEnded());
		back("popup again", this::popupUp);
		// Taps directly, since the app ends instead of reaching a screen that tap could wait for.
		host.tap(92, 298);
		assertTrue("yes ends the app", host.waitFor(host::isEnded, 10000));
	}
}
