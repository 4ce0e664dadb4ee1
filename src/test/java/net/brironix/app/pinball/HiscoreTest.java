/*
 * Drives the hiscore screen and the name dialogs through Host on the running app, with
 * StandInServer as the server and ScoreStore as the local store. Each test resets the server and
 * launches to the title. It then seeds scores or users, taps the drawn buttons and waits until the
 * board's rows, the game state and the shown dialog match. The rows are read by reflection from
 * HiscoreBoard's entries, and every timeout fails with the rows and the dialog as they stood.
 */
package net.brironix.app.pinball;

import static net.brironix.app.pinball.LiteStartTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.app.ProgressDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.scoreloop.client.android.core.c.g;
import com.scoreloop.client.android.core.c.j;
import com.scoreloop.client.android.core.server.StandInServer;

import net.brironix.app.physics.PhysicsWorld;
import net.brironix.app.pinball.free.R;
import net.brironix.app.pinball.harness.Host;
import net.brironix.app.pinball.harness.HostSurfaceView;
import net.brironix.app.pinball.hiscore.HiscoreBoard;
import net.brironix.app.pinball.hiscore.HiscoreDialogs;
import net.brironix.app.pinball.hiscore.RankEntry;

/**
 * Jobs 5 (name after a new best), 9 and 10 and the hiscore dialogs: the hiscore screen (world tab
 * first, then local) as the player reaches it, with the Scoreloop stand-in as the server. Taps are
 * at the drawn buttons on the 320x480 screen; rows print as "rank[*] name score", * for the lit
 * row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp", shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiscoreTest {
	/**
	 * Whole state values, as LiteStartTest.state reads them by reflection from PinballGame.
	 */
	private static final int TITLE = 0x0100, RUNNING = 0x0201, HISCORES = 0x0301;

	/**
	 * Kept across launch, so the restart test reuses one Host; game is replaced by each launch.
	 */
	private Host host;
	private PinballGame game;

	@Before
	public void start() {
		// Without this, users and scores added by an earlier test would show on the world board.
		StandInServer.reset();
		// Dialogs must appear, since the tests wait for them and press their buttons.
		HiscoreDialogs.setSuppressed(false);
		launch();
	}

	/** A new process starts the app: no ScoreStore (its rows and name) left over in this JVM. */
	private void launch() {
		if (host == null) {
			host = new Host(System.out);
		}
		game = host.startAtTitle();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Looks the field up on the class given rather than on the object's class, so private fields
	 * of PinballGame and HiscoreBoard are reached; a reflection error fails the test.
	 */
	private static Object read(Class<?> owner, Object object, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void write(Class<?> owner, Object object, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The rows the board shows. */
	private String rows() {
		StringBuilder text = new StringBuilder();
		try {
			// Iterates over a copy because the game thread can swap the entries while the test
			// reads them. A RuntimeException on the way gives "(changing)", which matches no
			// expected text, so the waits just try again.
			for (Object o : new ArrayList<>((List<?>) read(HiscoreBoard.class, game.rankingView, "entries"))) {
				RankEntry e = (RankEntry) o;
				text.append(text.length() == 0 ? "" : ", ").append(e.rank).append(e.highlighted ? "* " : " ")
						.append(e.name).append(' ').append(e.score);
			}
		} catch (RuntimeException e) {
			return "(changing)";
		}
		return text.toString();
	}

	/** The dialog on screen: its title, else its message; "busy" for the spinner, "none". */
	private String dialog() {
		Dialog d = host.getShownDialog();
		if (d == null || d instanceof ProgressDialog) {
			return d == null ? "none" : "busy";
		}
		ShadowAlertDialog s = Shadow.extract(d);
		// String.valueOf turns a missing message into "null" rather than throwing.
		return String.valueOf(s.getTitle() != null && s.getTitle().length() > 0 ? s.getTitle() : s.getMessage());
	}

	private String text(int id) {
		return host.getActivity().getString(id);
	}

	/** No spinner is up any more, and each call had one. */
	private void assertBusyClosed(int calls) {
		int shown = 0;
		// getShownDialogs keeps every dialog shown during the test, closed ones too, so shown
		// counts each spinner ever opened.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				assertFalse("busy dialog closed", d.isShowing());
				shown++;
			}
		}
		assertEquals("busy dialogs", calls, shown);
	}

	/** Taps (x, y) and waits until the condition holds and no dialog is up. */
	private void tap(int x, int y, String what, BooleanSupplier then) {
		host.tap(x, y);
		// Waiting for no dialog as well means a tap that leaves a dialog open times out.
		waitFor(what, () -> then.getAsBoolean() && host.getShownDialog() == null);
	}

	private void waitFor(String what, BooleanSupplier condition) {
		if (!host.waitFor(condition, 10000)) {
			fail(what + ": rows " + rows() + ", dialog " + dialog());
		}
	}

	/** Waits for the dialog and tells whether it is the one expected. */
	private void waitForDialog(int text) {
		waitFor(text(text), () -> dialog().equals(text(text)));
	}

	private void hiscores(String rows) {
		tap(160, 260, "hiscores, world tab", () -> state(game) == HISCORES && rows().equals(rows));
	}

	/** The player's last ball, with this score, drops off table 1 (set on the game's own thread). */
	private void endGame(long points) {
		// (160, 200) is the title's play button; the task then runs on the game thread between two
		// frames.
		tap(160, 200, "play", () -> state(game) == RUNNING);
		synchronized (game.pendingTasks) {
			game.pendingTasks.add((Runnable) () -> {
				write(PinballGame.class, game, "score", points);
				game.ballsLeft = 1;
				game.currentBoard.ball.phase = BodyPhase.MOVING;
				// Screen y 600 lies below the 480-pixel screen, so with one ball left the next
				// frame ends the game.
				game.currentBoard.ball.body.setTransform(PhysicsWorld.toMeters(160), PhysicsWorld.toWorldY(600), 0);
			});
		}
	}

	@Test
	public void localBoardListsTheGamesInOrderWithTheLastLit() throws Exception {
		ScoreStore.getInstance().saveScore(1200);
		// The pause gives the two saves distinct times, so the later, lower 800 is the one lit on
		// the local tab.
		Thread.sleep(5);
		ScoreStore.getInstance().saveScore(800);
		String me = g.a().f().f();
		// The world tab lists the player once, with the best score.
		hiscores("1* " + me + " 1200");
		tap(82, 143, "local tab", () -> rows().equals("1 " + me + " 1200, 2* " + me + " 800"));
		assertEquals(1, game.rankingView.getPageNumber());
	}

	@Test
	public void worldBoardTakesTheBestAndItsProfileAndFilterDialogsReload() {
		for (int i = 1; i <= 8; i++) {
			StandInServer.addScore(StandInServer.addUser("u" + i), 1000 * i);
		}
		ScoreStore.getInstance().saveScore(500);
		String me = g.a().f().f();
		hiscores("1 u8 8000, 2 u7 7000, 3 u6 6000, 4 u5 5000, 5 u4 4000, 6 u3 3000");
		host.tap(58, 380);
		waitForDialog(R.string.NET_PROFILE_TITLE);
		host.pressItem(0);
		// With eight users from 1000 to 8000 above the player's 500, the player ranks 9th, and the
		// page shown runs from rank 6 to 9.
		waitFor("my rank", () -> rows().equals("6 u3 3000, 7 u2 2000, 8 u1 1000, 9* " + me + " 500") && dialog().equals("none"));
		host.tap(268, 380);
		waitForDialog(R.string.NET_FILTER_TITLE);
		host.pressItem(1);
		waitFor("last 24 hours", () -> rows().startsWith("1 u8 8000, ") && dialog().equals("none"));
		assertSame(j.d(), game.rankingView.filter);
		// One spinner each for loading the world board, the profile's rank choice and the filter
		// choice.
		assertBusyClosed(3);
	}

	@Test
	public void arrowsPageSixRowsAndStopAtTheEnds() throws Exception {
		for (int i = 1; i <= 7; i++) {
			StandInServer.addScore(StandInServer.addUser("u" + i), 1000 * i);
			ScoreStore.getInstance().saveScore(100 * i);
			Thread.sleep(5);
		}
		ScoreStore.getInstance().saveScore(800);
		String me = g.a().f().f();
		HiscoreBoard board = game.rankingView;
		// Seven users from 1000 to 7000 plus the player's best of 800 make eight world rows. The
		// eight local scores, 100 to 800, make eight local rows, so each board has a second page
		// of two.
		hiscores("1 u7 7000, 2 u6 6000, 3 u5 5000, 4 u4 4000, 5 u3 3000, 6 u2 2000");
		// The first pass pages the world tab and ends by opening the local tab, which starts again
		// at page 1, so the second pass pages the local board.
		for (int local = 0; local < 2; local++) {
			assertTrue(board.hasNext());
			assertFalse(board.hasPrevious());
			// On the local tab, 800 was saved last and is lit on page 1, and page 2 holds the two
			// lowest scores.
			String page2 = local == 0 ? "7 u1 1000, 8* " + me + " 800" : "7 " + me + " 200, 8 " + me + " 100";
			tap(208, 380, "next", () -> board.getPageNumber() == 2 && rows().equals(page2));
			assertFalse(board.hasNext());
			assertTrue(board.hasPrevious());
			tap(115, 380, "previous", () -> board.getPageNumber() == 1 && rows().split(", ").length == 6);
			tap(82, 143, "local tab", () -> rows().startsWith("1* " + me + " 800, 2 " + me + " 700, "));
		}
	}

	@Test
	public void changedNameShowsOnTheBoardsAndStaysAfterARestart() {
		ScoreStore.getInstance().saveScore(700);
		hiscores("1* " + g.a().f().f() + " 700");
		host.tap(58, 380);
		waitForDialog(R.string.NET_PROFILE_TITLE);
		host.pressItem(1);
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		host.type("Alice");
		host.press("positive");
		waitFor("renamed", () -> rows().equals("1* Alice 700") && dialog().equals("none"));
		// The new name reaches ScoreStore as well as the board.
		assertEquals("Alice", ScoreStore.getUserName());
		tap(82, 143, "local tab", () -> rows().equals("1* Alice 700"));

		host.stop();
		g.clear();
		// The app starts anew on the same Host, and both tabs must still show the new name.
		launch();
		hiscores("1* Alice 700");
		tap(82, 143, "local tab after the restart", () -> rows().equals("1* Alice 700"));
	}

	@Test
	public void onlyAScoreAboveTheStoredBestAsksForTheName() {
		ScoreStore.getInstance().saveScore(1000);
		endGame(1000);
		// An end score equal to the stored best of 1000 is not above it, so the game-over popup
		// comes up and no dialog follows.
		waitFor("game over", () -> (Boolean) read(PinballGame.class, game, "ballLost"));
		host.waitMs(300);
		assertEquals("none", dialog());
		tap(212, 297, "menu", () -> state(game) == TITLE);
		endGame(1001);
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		// The seeded 1000 plus the two games just ended.
		assertEquals(3, ScoreStore.getInstance().countScores());
	}

	@Test
	public void nameAfterANewBestUploadsAndShowsHiscoresOrBackGoesToTitle() {
		// No best is stored yet, so even 900 asks for the name.
		endGame(900);
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		host.press("negative");
		waitFor("back to the title", () -> state(game) == TITLE && dialog().equals("none"));
		// The game before stored 900, so 1500 is above it and asks again.
		endGame(1500);
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		host.type("Neo");
		host.press("positive");
		waitFor("hiscores", () -> state(game) == HISCORES && rows().equals("1* Neo 1500") && dialog().equals("none"));
		assertEquals("Neo", ScoreStore.getUserName());
		assertBusyClosed(2);
	}

	@Test
	public void aNameAnotherPlayerHoldsIsRefusedAndTheNameEntryAsksAgain() {
		StandInServer.addUser("Bob");
		ScoreStore.getInstance().saveScore(700);
		String me = g.a().f().f();
		hiscores("1* " + me + " 700");
		host.tap(58, 380);
		waitForDialog(R.string.NET_PROFILE_TITLE);
		host.pressItem(1);
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		host.type("Bob");
		host.press("positive");
		waitForDialog(R.string.NET_NAME_EXIST);
		host.press("positive");
		// When the rename started from the profile, closing the refusal ends there: no dialog, and
		// the rows and the name stay as they were.
		assertEquals("none", dialog());
		assertEquals("1* " + me + " 700", rows());
		assertEquals(me, ScoreStore.getUserName());

		tap(240, 452, "menu", () -> state(game) == TITLE);
		endGame(900);
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		host.type("Bob");
		host.press("positive");
		waitForDialog(R.string.NET_NAME_EXIST);
		host.press("positive");
		// From a game-over name entry, closing the refusal opens the name entry again.
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		assertEquals(me, g.a().f().f());
	}

	@Test
	public void failedCallsSayNoConnectionAndTheNameEntryGoesBackToTitle() {
		// Every server call now fails, so opening hiscores gives the no-connection dialog.
		StandInServer.setOnline(false);
		host.tap(160, 260);
		waitForDialog(R.string.NET_NO_CONNECTION);
		host.press("positive");
		tap(240, 452, "menu", () -> state(game) == TITLE);
		endGame(900);
		waitForDialog(R.string.NET_PROFILE_NAME_TITLE);
		// Accepting the entry without typing still calls the server, which fails; closing that
		// failure returns to the title.
		host.press("positive");
		waitForDialog(R.string.NET_NO_CONNECTION);
		host.press("positive");
		waitFor("back to the title", () -> state(game) == TITLE && dialog().equals("none"));
		assertBusyClosed(2);
	}

	@Test
	public void dialogsComeFromOnCreateDialogAndSpinnersClose() {
		HiscoreDialogs dialogs = PinballActivity.instance.dialogs;
		int[] texts = { R.string.NET_NO_CONNECTION, R.string.NET_FILTER_TITLE, R.string.NET_PROFILE_TITLE,
				R.string.NET_PROFILE_NAME_TITLE, R.string.NET_NO_CONNECTION, R.string.NET_NAME_EXIST,
				R.string.NET_NO_CONNECTION, R.string.NET_PROFILE_NAME_TITLE };
		// Dialog ids 0 to 7 are opened in order, and each must show the text listed at its index.
		for (int id = 0; id < texts.length; id++) {
			dialogs.showDialog(id);
			host.idle();
			assertEquals("dialog " + id, text(texts[id]), dialog());
			dialogs.dismissDialog(id);
		}
		// Both requests for spinner id 101 count in assertBusyClosed.
		dialogs.showDialog(101);
		dialogs.showDialog(101);
		host.idle();
		assertEquals("busy", dialog());
		// Advances the main looper's clock by five minutes, which closes a spinner that is still
		// up.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertEquals("an unanswered spinner closes after five minutes", "none", dialog());
		assertBusyClosed(2);
	}
}
