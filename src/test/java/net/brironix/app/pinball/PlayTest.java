package net.brironix.app.pinball;

import static net.brironix.app.pinball.LiteStartTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.pinball.core.AnimatedSprite;
import net.brironix.app.g2d.geometry.GeometryUtil;
import net.brironix.app.physics.PhysicsWorld;
import net.brironix.app.pinball.harness.Host;
import net.brironix.app.pinball.harness.HostSurfaceView;

/**
 * Issue 4, the play of the three tables as PinballGame joins it, on the shipped table data. The
 * app starts and the title's play opens table 1; the ball is then driven by touches, or put where
 * a contact is to happen (on the game's thread, between two frames).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp", shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	/**
	 * Screen in the high byte, sub-state 0x01 in the low: title 0x0100, play 0x0201.
	 */
	private static final int TITLE = 0x0100, RUNNING = 0x0201;

	private Host host;
	private PinballGame game;
	private Random random;

	@Before
	public void playFromTitle() throws ReflectiveOperationException {
		// GeometryUtil's shared Random is saved so stop() can put it back after a test swaps it
		// for a fixed one.
		random = (Random) get(GeometryUtil.class, null, "random");
		host = new Host(System.out);
		game = host.startAtTitle();
		// Waits until the ball rests on the plunger, then 300 ms more for it to settle.
		host.tap(160, 200);
		assertTrue("table 1", waitFor(() -> state(game) == RUNNING && onTable(0) && ball().phase == BodyPhase.INIT));
		host.waitMs(300);
	}

	/**
	 * Restores the Random before stopping, even when a test that swapped it failed.
	 */
	@After
	public void stop() {
		set(GeometryUtil.class, null, "random", random);
		host.stop();
	}

	// ------------------------------------------------------------------ job 1

	@Test
	public void plungerPullLaunchesTheBallHarderForALongerPull() {
		float restY = ball().y;
		// 30 pixels: velocity 30 * 12 / 100, the plunger back by half of 50 * 3.6 / 12
		host.touch(MotionEvent.ACTION_DOWN, 304, 380);
		host.waitMs(50);
		host.touch(MotionEvent.ACTION_MOVE, 304, 410);
		// launchVelocity is set on the game thread, so it is waited for before being read.
		assertTrue(waitFor(() -> (float) get(game, "launchVelocity") > 0));
		assertEquals(3.6f, (float) get(game, "launchVelocity"), 1e-4f);
		assertEquals(15f, (float) get(game, "launchOffset"), 1e-4f);
		// At rest the plunger is drawn 4 px above the pivot, and the offset moves it down: pivot.y
		// + 15 - 4.
		assertEquals("the plunger is drawn lower", game.currentBoard.pivot.y + 15 - 4, launchPos().y, 0.5f);
		host.touch(MotionEvent.ACTION_UP, 304, 410);
		assertTrue(waitFor(() -> ball().phase == BodyPhase.MOVING));
		float soft = ball().body.getLinearVelocity().y;
		// The bounds around the set 3.6 leave room for the frames between launch and read.
		assertTrue("launched up the lane: " + soft, soft > 3 && soft <= 4.6f);
		assertEquals("the plunger is back", game.currentBoard.pivot.y - 4, launchPos().y, 0.5f);
		// the soft launch falls back onto the plunger and waits there again
		assertTrue(waitFor(() -> ball().phase == BodyPhase.INIT && Math.abs(ball().y - restY) < 8));
		host.waitMs(200);
		// a pull longer than 100 pixels counts as 100: velocity 12
		host.drag(304, 300, 304, 470, 300);
		assertTrue(waitFor(() -> ball().phase == BodyPhase.MOVING));
		float hard = ball().body.getLinearVelocity().y;
		assertTrue("harder: " + hard, hard > 10.5f);
		// x beyond 296 keeps the ball in the plunger lane at the right edge.
		assertTrue("up the lane", waitFor(() -> ball().y < 150 && ball().x > 296));
	}

	// ------------------------------------------------------------------ job 2

	@Test
	public void touchesBelowTheBallLineRaiseTheirFlipperWhichHitsTheBall() {
		Flippers board = game.currentBoard;
		// flippers move while the ball is in play (kept up in the table out of their way)
		place(240, 150, 0, 0, 0);
		// At rest the left flipper is at +30 and the right at -30; raised, they swap sign.
		assertEquals("both down", 30f, board.angles[0], 1f);
		assertEquals(-30f, board.angles[1], 1f);
		// (100, 100) lies above the line at which touches work the flippers.
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		host.waitMs(200);
		assertEquals("above the ball line nothing moves", 30f, board.angles[0], 1f);
		host.touch(MotionEvent.ACTION_UP, 100, 100);
		place(240, 150, 0, 0, 0);
		// x 60 is on the left half; the touch at (260, 440) works the right flipper.
		host.touch(MotionEvent.ACTION_DOWN, 60, 440);
		assertTrue("left up", waitFor(() -> board.angles[0] < -29));
		assertEquals(-30f, board.angles[1], 1f);
		// the right flipper is the mirrored one: its motor turns the other way to go up
		assertTrue(board.flippers[0].isMovingForward() && board.flippers[0].joint.getMotorSpeed() > 0);
		assertFalse(board.flippers[1].isMovingForward());
		host.touch(MotionEvent.ACTION_UP, 60, 440);
		assertTrue("left down", waitFor(() -> board.angles[0] > 29));
		place(240, 150, 0, 0, 0);
		host.touch(MotionEvent.ACTION_DOWN, 260, 440);
		assertTrue("right up", waitFor(() -> board.angles[1] > 29));
		assertTrue(board.flippers[1].isMovingForward() && board.flippers[1].joint.getMotorSpeed() < 0);
		host.touch(MotionEvent.ACTION_UP, 260, 440);
		assertTrue(waitFor(() -> board.angles[1] < -29));
		// the ball drops onto the left flipper, which hits it up the table
		place(120, 385, 0, 0, 0);
		// 180 ms lets the ball fall onto the flipper before the touch.
		host.waitMs(180);
		host.touch(MotionEvent.ACTION_DOWN, 60, 440);
		// A hit shows as an upward speed above 8.
		assertTrue("hit", waitFor(() -> ball().body.getLinearVelocity().y > 8));
		host.touch(MotionEvent.ACTION_UP, 60, 440);
	}

	// ------------------------------------------------------------------ job 3

	@Test
	public void contactsScoreTheirGroupValueLightTheirSpritesAndTheScoreLineShowsTheSum() {
		// Sprite arrays are read from the controller by field name, so a renamed field fails here
		// as an AssertionError.
		AnimatedSprite[] bumpers = (AnimatedSprite[]) get(controller(), "bumperSprites");
		AnimatedSprite[] lanes = (AnimatedSprite[]) get(controller(), "slingshotSprites");
		// bumper (type 15, group 0: 100)
		place(150, 82, 0, -3, 0);
		// Placed just off bumper 2, so the first contact scores exactly 100.
		assertTrue(waitFor(() -> game.getScore() > 0));
		assertEquals(100, game.getScore(), 0);
		assertTrue("bumper lit", bumpers[2].isActive());
		assertTrue("the score line shows 100", waitFor(() -> scoreLineShows(100)));
		// slingshot (type 16, group 1: 50) lights its sprite
		place(60, 300, 0, 0, 0);
		assertTrue(waitFor(() -> lanes[0].isActive()));
		long sum = (long) game.getScore();
		// A slingshot may fire more than once, so any 150 or more in steps of 50 passes.
		assertTrue(sum >= 150 && sum % 50 == 0);
		assertTrue("the score line shows the sum", waitFor(() -> scoreLineShows((long) game.getScore())));
	}

	// ------------------------------------------------------------------ job 4 and its rules

	@Test
	public void tableOneWhirlpoolExitsKickBackAndBonusMeter() {
		Object table = controller();
		Object banner = get(table, "effectPlayer");
		float[][] exits = { { 30, 110 }, { 45, 200 }, { 60, 280 } };
		// the rolls 0 / 1..3 / 4..9 of ten choose exit 0 (double), 1 (+5000), 2 (+2000)
		int[] rolls = { 4, 3, 0 };
		// Rolls 4, 3 and 0 make the rounds take exits 2, 1 and 0, with the doubling exit last.
		int[] exit = { 2, 1, 0 };
		int[] art = { 11, 12, 13 };
		for (int i = 0; i < rolls.length; i++) {
			final int roll = rolls[i];
			set(GeometryUtil.class, null, "random", new Random() {
				@Override
				public int nextInt(int bound) {
					// Clamped below bound, so the override never returns an out-of-range value.
					return Math.min(roll, bound - 1);
				}
			});
			if (i == 0) {
				// a shot through the right slope area goes onto the left ramp (layer 1) and into the
				// whirlpool
				Body before = ball().body;
				place(134, 250, 0, 10, 0);
				// Reaching layer 1 swaps in a new body, hence the identity check against before.
				assertTrue("on the ramp", waitFor(() -> ball().layer == 1 && ball().body != before));
			} else {
				// Later rounds start on layer 1, heading left straight into the whirlpool.
				place(110, 173, -6, 0, 1);
			}
			// An inactive body marks the capture.
			assertTrue("captured", waitFor(() -> !ball().body.isActive()));
			long captured = System.currentTimeMillis();
			double before = game.getScore();
			assertTrue("ball sprite shows", ((AnimatedSprite) get(table, "ballSprite")).isActive());
			assertEquals("whirlpool animation", 1, get(game.effects[5], "actionId"));
			assertTrue(waitFor(() -> ball().body.isActive()));
			// The ball is released 2 s after capture, with 300 ms slack for frame timing.
			assertEquals("2 s later", 2000, System.currentTimeMillis() - captured, 300);
			assertEquals(exits[exit[i]][0], ball().x, 12);
			assertEquals(exits[exit[i]][1], ball().y, 12);
			double gained = game.getScore() - before;
			// Exit 0 doubles the score, so its gain equals the score before. The others add a
			// fixed 5000 or 2000; up to 300 more allows for other contacts.
			double expected = exit[i] == 0 ? before : exit[i] == 1 ? 5000 : 2000;
			assertTrue("exit " + exit[i] + " gave " + gained, gained >= expected && gained < expected + 300);
			assertTrue("banner", ((app.pinball.core.PopupSprite) banner).isVisible());
			// Each exit shows its own art: levelOneBitmaps 11, 12 and 13 for exits 2, 1 and 0.
			assertSame(PinballBitmaps.levelOneBitmaps[art[i]], get(banner, "bitmap"));
		}
		set(GeometryUtil.class, null, "random", random);
		// kick-back: holds the ball for its attribute 4 (1 s), then sends it back up
		place(23, 372, 0, -1, 0);
		// y below 377 on screen with near-zero speed means the kick-back holds the ball.
		assertTrue(waitFor(() -> ball().y > 377 && ball().body.getLinearVelocity().len() < 0.01f));
		long held = System.currentTimeMillis();
		assertTrue(waitFor(() -> ball().body.getLinearVelocity().y > 5));
		// The hold lasts the kick-back's attribute 4, 1 s, with 250 ms slack.
		assertEquals(1000, System.currentTimeMillis() - held, 250);
		assertTrue(ball().body.getLinearVelocity().y > 9);
		// bonus meter target: the meter runs and adds to the score while it runs
		place(106, 150, 0, 9, 0);
		Object meter = get(table, "bonusMeter");
		// A speed above 0 means the meter has started.
		assertTrue(waitFor(() -> (float) get(meter, "speed") > 0));
		assertTrue(((AnimatedSprite) get(table, "meterTarget")).isActive());
		double running = game.getScore();
		assertTrue(waitFor(() -> game.getScore() > running));
	}

	// ------------------------------------------------------------------ job 5 and the lanes

	@Test
	public void lanesLeadToTablesTwoAndThreeWhoseRulesRunAndWhichLeadBack() {
		// the middle lane (attribute 4 = 2) to table 3, which starts the ball on layer 1 at (27, 139)
		lane(197, 2);
		assertEquals(1, ball().layer);
		assertEquals(27, ball().x, 10);
		assertEquals(139, ball().y, 20);
		// the magnet pulls a ball inside its radius towards its centre (148, 210)
		place(172, 210, 0, 0, 0);
		// The ball was placed at x 172, 24 px right of the magnet's centre, so the pull shows as a
		// leftward speed.
		assertTrue(waitFor(() -> ball().body.getLinearVelocity().x < -0.2f));
		// three lit targets double what contacts score
		hitTargets(3);
		assertEquals(2f, controller().getScale(), 0);
		double before = game.getScore();
		place(115, 82, 0, -3, 0);
		assertTrue(waitFor(() -> game.getScore() > before));
		// The difference must be exactly 200, so nothing else may be hit on the way.
		assertEquals("a ring's 100, doubled", 200, game.getScore() - before, 0);
		// lit targets hit again while doubled start no more timers, which would crowd out the way back
		AnimatedSprite target = ((AnimatedSprite[]) get(controller(), "targets"))[0];
		// Eight hits, 150 ms apart, must each still score.
		for (int i = 0; i < 8; i++) {
			host.waitMs(150);
			double score = game.getScore();
			place(target.x + 16, target.y, -4, 0, 0);
			assertTrue(waitFor(() -> game.getScore() > score));
		}
		// the way back: the ramp's end (type 5, layer 1) returns the ball to table 1 on layer 1
		exitTableThree();
		// Back on table 1 at about x 289, still on layer 1.
		assertEquals(289, ball().x, 12);
		assertEquals(1, ball().layer);
		// on the next visit the targets start unlit again: one of them doubles nothing
		lane(197, 2);
		hitTargets(1);
		// One lit target of three leaves the scale at 1.
		assertEquals(1f, controller().getScale(), 0);
		exitTableThree();
		// the left lane (attribute 4 = 1) to table 2, which starts the ball up from (151, 433)
		lane(172, 1);
		assertEquals(151, ball().x, 12);
		// The ball starts upward at 5 or more.
		assertTrue(ball().body.getLinearVelocity().y >= 5);
		// the well turns gravity round its centre for a ball on layer 1 inside it
		place(180, 135, 0, 0, 1);
		assertTrue(waitFor(() -> Math.abs(world().getGravity().x) > 0.1f));
		// The well's gravity has length 0.8 * 2.2 = 1.76.
		assertEquals(0.8f * 2.2f, world().getGravity().len(), 0.01f);
		place(180, 300, 0, 0, 0);
		// Outside the well, gravity points straight down again.
		assertTrue(waitFor(() -> world().getGravity().x == 0 && world().getGravity().y < -2));
		// a coin (type 28, layer 1) plays its animation and scores 500
		boolean[] coins = (boolean[]) get(controller(), "active");
		double before2 = game.getScore();
		place(150, 98, 0, -3, 1);
		assertTrue(waitFor(() -> coins[0]));
		// At least 500, since other contacts may add to it.
		assertTrue(game.getScore() - before2 >= 500);
	}

	// ------------------------------------------------------------------ job 6 and its rules

	@Test
	public void lostBallsCountPerTableThenGameOverByTheBestScore() {
		// A bumper hit first, so the last loss finds a score above the stored best.
		place(150, 82, 0, -3, 0);
		assertTrue(waitFor(() -> game.getScore() > 0));
		// table 1 costs a ball; the next waits on the plunger
		lose();
		assertTrue(waitFor(() -> game.ballsLeft == 2 && ball().phase == BodyPhase.INIT));
		// The new ball rests on the plunger, within 12 px of the pivot's y.
		assertEquals(game.currentBoard.pivot.y, ball().y, 12);
		// table 2 costs none: the ball comes back to table 1 at (159, 69) with its speed
		lane(172, 1);
		lose();
		assertTrue(waitFor(() -> onTable(0) && ball().phase == BodyPhase.MOVING));
		assertEquals(2, game.ballsLeft);
		assertEquals(159, ball().x, 10);
		assertTrue("keeps falling", ball().body.getLinearVelocity().y < -1);
		// table 3 costs one and starts table 1 with a ball on the plunger
		lane(197, 2);
		lose();
		assertTrue(waitFor(() -> onTable(0) && game.ballsLeft == 1 && ball().phase == BodyPhase.INIT));
		// the last one, with a score above the stored best (none yet): StartMusicTask, name entry
		lose();
		assertTrue("name entry", waitFor(() -> host.getShownDialog() != null));
		// gameOverPending with ballLost false means the name entry takes the place of the
		// game-over popup.
		assertTrue((boolean) get(game, "gameOverPending"));
		assertFalse((boolean) get(game, "ballLost"));
		int popup = PinballBitmaps.popupBitmaps[3].getPixel(130, 80);
		// The pixel at (130, 80) of popup bitmap 3 appears at (160, 250) on screen while that
		// popup is drawn behind the dialog.
		assertTrue("the exit confirmation behind it", waitFor(() -> host.getLastFrame().getPixel(160, 250) == popup));
		host.press("negative");
		assertTrue(waitFor(() -> state(game) == TITLE));
		// a new game below the best: the game-over popup
		host.tap(160, 200);
		assertTrue(waitFor(() -> state(game) == RUNNING && ball().phase == BodyPhase.INIT));
		// A new game starts from 0.
		assertEquals(0, game.getScore(), 0);
		// Each loss on table 1 costs one of the three balls.
		for (int i = 3; i > 0; i--) {
			final int left = i - 1;
			lose();
			assertTrue(waitFor(() -> game.ballsLeft == left));
		}
		// The popup has slid fully in (scroll 0) with no dialog: below the best, no name is asked
		// for.
		assertTrue("popup", waitFor(() -> (boolean) get(game, "ballLost") && (int) get(game.scene, "scroll") == 0));
		assertFalse((boolean) get(game, "gameOverPending"));
		assertTrue(host.getShownDialog() == null);
		// Waits 300 ms after the slide before tapping (92, 298), the popup's play-again button.
		host.waitMs(300);
		host.tap(92, 298);
		assertTrue("play again", waitFor(() -> state(game) == RUNNING && game.ballsLeft == 3 && !(boolean) get(game, "ballLost")));
		for (int i = 3; i > 0; i--) {
			final int left = i - 1;
			lose();
			assertTrue(waitFor(() -> game.ballsLeft == left));
		}
		assertTrue(waitFor(() -> (boolean) get(game, "ballLost")));
		host.waitMs(300);
		// (212, 298) is the popup's menu button.
		host.tap(212, 298);
		assertTrue("menu", waitFor(() -> state(game) == TITLE));
	}

	// ------------------------------------------------------------------ job 7

	@Test
	public void strongHitsVibrateWhenOnAndFourIdleMinutesPauseTheGame() {
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		place(150, 82, 0, -3, 0);
		assertTrue("bumper hit vibrates", waitFor(() -> shadowOf(vibrator).isVibrating()));
		// A bumper hit vibrates for 100 ms.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		game.scoreStore.getSettings().setVibrationOn(false);
		// With vibration off, the current buzz must run out before the next hit is checked.
		assertTrue(waitFor(() -> !shadowOf(vibrator).isVibrating()));
		double before = game.getScore();
		place(150, 82, 0, -3, 0);
		assertTrue(waitFor(() -> game.getScore() > before));
		host.waitMs(50);
		assertFalse("off: no vibration", shadowOf(vibrator).isVibrating());
		game.scoreStore.getSettings().setVibrationOn(true);
		// no touch for four minutes: the in-game menu
		assertFalse(game.paused);
		set(game, "lastInputTime", System.currentTimeMillis() - 4 * 60 * 1000 - 1000);
		// lastInputTime, set four minutes and one second back, is past the idle limit, so the menu
		// opens without waiting.
		assertTrue("paused", waitFor(() -> game.paused));
	}

	// ------------------------------------------------------------------ helpers

	private PhysicsBody ball() {
		return game.currentBoard.ball;
	}

	private boolean onTable(int index) {
		return game.currentBoard == game.boards[index];
	}

	private net.brironix.app.pinball.behavior.BaseElement controller() {
		return (net.brironix.app.pinball.behavior.BaseElement) get(game, "currentController");
	}

	private com.badlogic.gdx.physics.box2d.World world() {
		return game.currentBoard.physics.getWorld();
	}

	private Vector2 launchPos() {
		return (Vector2) get(game, "launchPos");
	}

	private boolean waitFor(java.util.function.BooleanSupplier condition) {
		return host.waitFor(condition, 8000);
	}

	/** Puts the ball at screen (x, y) on the layer with the velocity given, between two frames. */
	private void place(float x, float y, float vx, float vy, int layer) {
		boolean[] done = { false };
		// Takes the lock on pendingTasks, as the game thread does; the task runs between two
		// frames.
		synchronized (game.pendingTasks) {
			game.pendingTasks.add((Runnable) () -> {
				PhysicsBody ball = ball();
				Body body = ball.body;
				body.setTransform(PhysicsWorld.toMeters(x), PhysicsWorld.toWorldY(y), 0);
				body.setLinearVelocity(vx, vy);
				// The fixture takes the layer's filter from the game.
				body.getFixtureList().get(0).setFilterData(game.getFilter(layer));
				// A captured ball's body is inactive, so placing turns it back on.
				body.setActive(true);
				ball.phase = BodyPhase.MOVING;
				// Brings ball.x and ball.y in line with the new place before the waits read them.
				ball.updateFromBody();
				done[0] = true;
			});
		}
		// Waits until the game thread has run the task.
		assertTrue("placed", waitFor(() -> done[0]));
	}

	/** The ball falls below the table. */
	private void lose() {
		// y 458 is near the bottom of the 480-pixel screen, and the ball moves on out of the
		// table.
		place(150, 458, 0, -2, 0);
	}

	/** The ball drops into the top lane at x; the game goes on at the lane's table. */
	private void lane(float x, int table) {
		// y 44 is the top lane row, and x picks the lane.
		place(x, 44, 0, -3, 0);
		assertTrue("table " + (table + 1), waitFor(() -> onTable(table) && state(game) == RUNNING
				&& ball().phase == BodyPhase.MOVING));
	}

	private void hitTargets(int count) {
		AnimatedSprite[] targets = (AnimatedSprite[]) get(controller(), "targets");
		for (int i = 0; i < count; i++) {
			AnimatedSprite target = targets[i];
			// Shot from 16 px right of the target, moving left into it.
			place(target.x + 16, target.y, -4, 0, 0);
			assertTrue("target " + i, waitFor(target::isActive));
		}
	}

	private void exitTableThree() {
		// The ramp's end lies near (215, 86) on layer 1.
		place(215, 86, -4, 0, 1);
		assertTrue("back on table 1", waitFor(() -> onTable(0) && state(game) == RUNNING
				&& ball().phase == BodyPhase.MOVING));
	}

	/** The score line's digits (PinballTable.drawScore) in the last frame are those of score. */
	private boolean scoreLineShows(long score) {
		Bitmap frame = host.getLastFrame();
		Bitmap label = PinballBitmaps.menuBitmaps[2];
		Bitmap num = PinballBitmaps.menuBitmaps[1];
		// menuBitmaps[1] is a strip of ten digit glyphs, 0 to 9, of equal width.
		int w = num.getWidth() / 10;
		String digits = String.valueOf(score);
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			for (int y = 0; y < num.getHeight(); y++) {
				for (int x = 0; x < w; x++) {
					int pixel = num.getPixel(d * w + x, y);
					// Digits start 6 px right of the label drawn at (10, 436). Only opaque glyph
					// pixels are compared.
					if (pixel >>> 24 == 0xFF && frame.getPixel(10 + label.getWidth() + 6 + i * w + x, 436 + y) != pixel) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private static Object get(Object owner, String name) {
		return get(owner.getClass(), owner, name);
	}

	private static Object get(Class<?> cls, Object owner, String name) {
		try {
			return field(cls, name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void set(Object owner, String name, Object value) {
		set(owner.getClass(), owner, name, value);
	}

	private static void set(Class<?> cls, Object owner, String name, Object value) {
		try {
			field(cls, name).set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
		// Walks up the superclasses, since a field may be declared in a parent class.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
