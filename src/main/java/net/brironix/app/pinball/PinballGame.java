/*
 * Runs a pinball game as one GameScene: update() advances a small state stack once per frame
 * (loading, title, table play, high scores, options, help, credits), and draw() paints whichever
 * layers that frame flagged in drawLayers. During table play, touches become flipper and plunger
 * events, and the Box2D world is stepped in four substeps per frame. Contact callbacks send hits
 * to the current table's BaseElement controller for scoring, sound and vibration. The loading
 * state starts a GameResumeTask thread and shows a progress bar until loaded is set. loadResources
 * reports its steps through updateLoadProgress under the object's lock. Screens are laid out on a
 * 480-pixel-high logical area centred on the device screen.
 */
package net.brironix.app.pinball;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;

import net.brironix.app.animation.Animation;
import net.brironix.app.g2d.GameScene;
import net.brironix.app.g2d.GameView;
import net.brironix.app.g2d.geometry.GeometryUtil;
import net.brironix.app.g2d.data.ShapeData;
import net.brironix.app.g2d.geometry.data.ShapeLoader;
import net.brironix.app.g2d.polygon.Polygon;
import net.brironix.app.physics.ContactHandler;
import net.brironix.app.physics.FixtureVisitor;
import net.brironix.app.physics.LayerFilter;
import net.brironix.app.physics.LayerVisitor;
import net.brironix.app.physics.PhysicsWorld;
import net.brironix.app.physics.UserShape;
import net.brironix.app.pinball.behavior.BaseElement;
import net.brironix.app.pinball.free.engine.BitmapHelper;
import net.brironix.app.pinball.free.engine.DisplayConfig;
import net.brironix.app.pinball.free.engine.TouchState;
import net.brironix.app.pinball.hiscore.HiscoreDialogs;
import net.brironix.app.pinball.hiscore.ScoreScope;
import net.brironix.app.util.mail.MailActivity;
import app.pinball.core.AnimatedSprite;
import app.pinball.core.BumperListener;
import com.obvitia.physics.BodyFactory;

/**
 * Implements the physics callbacks itself: beginContact and endContact handle contacts, the two
 * visit methods and acceptsShape serve the table-building interfaces, and onExpired receives
 * sprite expiry for the on-screen buttons.
 */
public class PinballGame extends GameScene implements BumperListener,
		ContactHandler, FixtureVisitor, LayerVisitor, LayerFilter {
	private static final String TAG = PinballGame.class.getSimpleName();
	/**
	 * Four minutes (240000 ms) without any touch in the table states leads to a call to pause();
	 * see the idle check at the end of that case in update.
	 */
	private static final long MAX_IDLE = 4 * 60 * 1000;

	/**
	 * play time in millisecond
	 */
	public static long playTimeMillis = 0;

	/**
	 * Touch size given only to the first three option sprites, the rows.
	 */
	private static final int OPTION_BUTTON_WIDTH = 228;
	private static final int OPTION_BUTTON_HEIGHT = 50;
	/**
	 * One centre per option sprite: 0 is the sound row, 1 the vibration row and 2 the credits row.
	 * Sprite 3 sits on row 2, sprites 4 and 5 on row 0, and sprites 6 and 7 on row 1, so each row
	 * has a state sprite drawn over it.
	 */
	private static final int[][] BUTTON_POS = {{ 160, 179 }, { 160, 254 }, { 160, 326 },
			{ 160, 326 }, { 160, 179 }, { 160, 179 }, { 160, 254 },
			{ 160, 254 }, };
	private static final int[] OPTION_BUTTON_SIZE = { OPTION_BUTTON_WIDTH, OPTION_BUTTON_HEIGHT };
	/**
	 * Pairs of optionsBitmaps indexes passed as the two images of each AnimatedSprite in
	 * handleOptionsState, in the same order as BUTTON_POS.
	 */
	private static final int[][] BUTTON_RESOURCE = { { 1, 0 }, { 1, 0 },
			{ 1, 0 }, { 2, 3 }, { 6, 5 }, { 8, 7 }, { 12, 11 }, { 14, 13 }, };

	/**
	 * Set by the constructor, so the most recently created PinballGame is the one reachable
	 * statically.
	 */
	public static PinballGame instance = null;

	/**
	 * Outline, in screen pixels on table 0, of a region where the RUNNING step moves a ball into
	 * layer 1.
	 */
	private static final float[][] LEFT_SLOPE_AREA = {
			{ 228, 210 },
			{ 228 + 20, 210 - 12 },
			{ 228 + 20 - 7, 210 - 12 - 38 },
			{ 228 + 20 - 7 - 17, 210 - 12 - 38 + 4 },
			{ 228 + 20 - 7 - 17, 210 - 12 - 38 + 4 },
	};

	/**
	 * The second table 0 region with the same role; both outlines are wrapped in a Polygon once,
	 * when the class loads.
	 */
	private static final float[][] RIGHT_SLOPE_AREA = {
			{ 148, 230 },
			{ 145, 210 },
			{ 133, 195 },
			{ 127, 209 },
			{ 134, 232 },
			{ 134, 232 },
	};
	private static final Polygon LEFT_POLYGON = new Polygon(
			LEFT_SLOPE_AREA);
	private static final Polygon RIGHT_POLYGON = new Polygon(
			RIGHT_SLOPE_AREA);
	/**
	 * Horizontal offset of the plunger from the board pivot, indexed by table, read by
	 * updateLaunchPosition.
	 */
	private static final float[] AIM_OFFSET = { 1, 4, 1 };

	/**
	 * States keep their screen group in the high byte and a step within it in the low byte. update
	 * switches on state & 0xFF00, so RUNNING (0x0201) is handled in the STATE_INIT case, and
	 * OPTION_SCREEN + 1 or + 2 in the OPTION_SCREEN case.
	 */
	private static final int LOADING = 0x0000;
	private static final int TITLE = 0x0100;
	private static final int STATE_INIT = 0x0200;
	private static final int RUNNING = 0x0201;
	private static final int HISCORES = 0x0300;
	private static final int OPTION_SCREEN = 0x0400;
	private static final int HELP = 0x0500;
	private static final int CREDITS = 0x0600;

	/** events are stored at index (event >> 8); the low byte marks a pending event */
	private static final int EVENT_LAUNCH = 0x0001;
	/**
	 * EVENT_LEFT + 1 and EVENT_RIGHT + 1 are the release forms; they share slots 1 and 2 with the
	 * press forms, so the last one queued in a frame wins.
	 */
	private static final int EVENT_LEFT = 0x0101;
	private static final int EVENT_RIGHT = 0x0201;

	/**
	 * Bits OR-ed into drawLayers during update; draw paints them in its own fixed order, with the
	 * loading layer last so it covers everything else.
	 */
	private static final int DRAW_BG = 0x01;
	private static final int DRAW_TITLE = 0x02;
	private static final int DRAW_MENU = 0x04;
	private static final int DRAW_LOADING = 0x08;
	private static final int DRAW_SCOREBOARD = 0x10;
	private static final int DRAW_HELP = 0x20;
	private static final int DRAW_OPTION = 0x40;
	private static final int DRAW_EXIT_POPUP = 0x80;
	private static final int DRAW_GAME_OVER = 0x100;
	private static final int DRAW_EXIT_CONFIRMATION = 0x200;
	private static final int DRAW_CREDITS = 0x400;

	/**
	 * Touch y where the current flick began; the placeholders 999 and 10000 are larger than any
	 * touch y on the logical screen, so no pull registers until a flick records its start.
	 */
	private float launchBaseY;
	private ShapeData currentLevel;
	private boolean resetRequested;
	/**
	 * Created in update's first frame, before the LOADING state is pushed, because loadResources
	 * calls its createButtons.
	 */
	RankingView rankingView;
	/**
	 * Number of entries in tmpStack; update pops one each frame and pushes it back unless a
	 * handler pushed something, so the top is the next frame's state.
	 */
	private int stateStackedCount;
	private int state;
	/**
	 * Set by pushState and by teardown steps. When it is still false at the end of update, the
	 * current state is pushed back, so setting it without a push drops to the state beneath.
	 */
	private boolean dirty;
	public boolean paused = false;
	/**
	 * Lets the paused menu draw a single frame: STATE_INIT adds the board and menu layers only
	 * while this is set, then clears it, leaving drawLayers empty so shouldDraw skips later
	 * frames.
	 */
	private boolean repaintNeeded = false;
	/**
	 * Back-key handling in update waits until this time; each screen sets it 500 ms ahead on
	 * entry, and reset clears it.
	 */
	private long deadline = 0;
	/**
	 * Raised by both the frame loop and loadResources; the increments and updateLoadProgress both
	 * run under synchronized(this). loaded is set together with the final 100, so update can tell
	 * a real finish from its own per-frame count reaching 100.
	 */
	int loadProgress = 0;
	boolean loaded = false;
	RectF headerArea = new RectF();
	private int[] tmpStack = new int[8];
	private boolean reloadRequested = false;
	private boolean initialized = false;
	private float launchOffset = 0;
	private float launchSpeed = 0;
	private float launchVelocity = 0;
	private boolean flickStarted = false;
	/**
	 * A slot holding 0 or its base value (i << 8) means nothing is pending, since the RUNNING loop
	 * tests only the low byte.
	 */
	private int[] events = new int[3];
	private boolean ballLost = false;
	/**
	 * Set when a finished game beat the stored top score; STATE_INIT then shows the two-choice
	 * confirmation instead of play.
	 */
	private boolean gameOverPending = false;
	/**
	 * Last non-empty drawLayers seen by draw, reused by update when requestLayerRestore asked for
	 * it and the frame set no layer itself.
	 */
	private int savedLayers = 0;
	private boolean restoreLayers = false;
	private int drawLayers = 0;
	private Paint textPaint = null;
	private Paint blackPaint = new Paint();
	private Matrix rotateMatrix = new Matrix();
	/**
	 * Per-table arrays filled by loadResources in table order; currentTable indexes all of them.
	 */
	Flippers[] boards = new Flippers[PinballBitmaps.levelFiles.length];
	private int[] flipperState = new int[2];
	/**
	 * Shared Filter written by getFilter, the fixture visitor and the slope swap. Its groupIndex
	 * is set to 101 during loading, and category and mask are overwritten on each use.
	 */
	Filter filter = new Filter();
	ShapeData[] levels = new ShapeData[PinballBitmaps.levelFiles.length];
	/**
	 * nextTable becomes currentTable only in the STATE_INIT setup step, so the table chosen by
	 * startGame takes effect on a later frame.
	 */
	private int currentTable = 0;
	private int nextTable = 0;
	/**
	 * Scratch vector shared by several methods, including the value getPlungerPosition returns, so
	 * a later call can overwrite a vector a caller still holds.
	 */
	private Vector2 tmpVector = new Vector2();
	private float[] coord = { 0, 0 };
	private Rect tmpRect = new Rect();
	private Rect dstRect = new Rect();
	private RectF hitArea = new RectF();
	private Vector2 launchPos = new Vector2();

	/**
	 * Raw points; addScore scales each award by the current controller before adding it.
	 */
	private long score = 0;

	/**
	 * Controller and flippers of currentTable, chosen in the STATE_INIT setup step; the contact
	 * callbacks use them, so they must be set before the world is stepped.
	 */
	private BaseElement currentController = null;
	public Flippers currentBoard = null;
	BaseElement[] controllers = new BaseElement[3];
	protected int ballsLeft = 0;

	Animation[] effects = new Animation[Animation.resourceIds.length];
	private long frameTime = 0;
	/**
	 * Time of the last touch event seen by update, used for the idle pause.
	 */
	private long lastInputTime = 0;
	/**
	 * Frames since the last launch; flick input is read only once this exceeds 1.
	 */
	private int launchTicks = 0;
	public PinballTable scene = new PinballTable(this);

	/**
	 * Set by requestReset; the next update calls reset() instead of popping a state, so that frame
	 * draws nothing.
	 */
	private boolean resetPending = false;
	protected ScoreStore scoreStore = null;

	public SoundManager audio = SoundManager.getInstance();

	public boolean flickSoundPlayed = false;
	/**
	 * Set by handleKey for the back key; update acts on it once the state is not changing and the
	 * deadline has passed, and drops it either way.
	 */
	private boolean pendingInput = false;
	private boolean showExitPopup = false;
	/**
	 * Plunger anchor body per table, gathered by visit(UserShape, int) and moved by
	 * updateLaunchPosition.
	 */
	private Body[] plungerBodies = new Body[3];
	/**
	 * Option screen sprites, rebuilt each time OPTION_SCREEN is entered; BUTTON_POS gives their
	 * roles.
	 */
	private AnimatedSprite[] buttons = new AnimatedSprite[8];
	/**
	 * Centre of the in-game menu button; loadResources moves menuButtonY 25 pixels lower on short
	 * screens. The same point places the launch animation and sets the top limit of the flipper
	 * touch area in isBallOnSide.
	 */
	private int menuButtonX = 30;
	int menuButtonY = 78;
	/**
	 * Runnables removed in order and run by update on the frame loop while it holds the list's
	 * lock.
	 */
	public ArrayList pendingTasks = new ArrayList();
	public Paint bitmapPaint = new Paint();
	/**
	 * True while effects[3] plays over the menu button at the start of a game; draw clears it when
	 * the animation finishes.
	 */
	private boolean showLaunchAnim = false;
	/**
	 * Set when the high-score screen opens from the paused menu, so both ways out of it return to
	 * the paused table instead of the title.
	 */
	private boolean launchPending = false;
	/**
	 * Set when options open from the paused menu and cleared when they open through
	 * handleStateChange. It decides where leaving the options screen goes and is passed to the
	 * scene's button handling and drawing.
	 */
	private boolean extraBall = false;
	/**
	 * Ball position and velocity carried from table 1 back to table 0; the STATE_INIT setup reads
	 * it when resumeFromSave is set.
	 */
	public BallSnapshot savedBall = new BallSnapshot();
	private boolean resumeFromSave;
	private Vibrator vibrator = null;
	private RectF rect = new RectF();

	/**
	 * Needs PinballActivity.instance to exist already, since the vibrator comes from its
	 * application; the score store is fetched once here.
	 */
	public PinballGame() {
		instance = this;
		vibrator = (Vibrator)PinballActivity.instance.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		blackPaint.setColor(0xFF000000);
		scoreStore = ScoreStore.getInstance();
	}

	/**
	 * Maps a point on a screen drawn as a trapezoid, 320 wide at y 480 and 288 wide at y 0, back
	 * to a flat x, and returns atan of the horizontal shift over 480. At y 0 and x 16, width is
	 * 288, x0 is 16 and adjustedX is 0, so the angle is atan(16/480), about 0.033 rad; the centre
	 * x 160 gives 0. Within 20 pixels of the bottom the result is 0.
	 */
	protected static float computeAngle(float x, float y) {

		float width = 320 - 16 * 2 * ((480 - y) / 480);
		float x0 = (320 - width) / 2;
		float adjustedX = (x - x0) / width * 320;

		float angle = 0;
		if (480 - y < 20 || GeometryUtil.isNearZero(x - adjustedX))
			angle = 0;
		else {
			angle = (float) Math.atan((x - adjustedX) / 480);
			if (GeometryUtil.isNearZero(angle))
				angle = 0;
		}
		return angle;
	}

	/**
	 * Returns the speed of the body on the other side of the contact from shape, matched through
	 * body user data; a velocity of (3, 4) gives 5, and a zero velocity returns 0 without the
	 * square root.
	 */
	public static float getBodySpeed(Contact contact, UserShape shape) {
		Body body = null;
		if (contact.getFixtureA().getBody().getUserData() == shape) {
			body = contact.getFixtureB().getBody();
		} else {
			body = contact.getFixtureA().getBody();
		}
		Vector2 velocity = body.getLinearVelocity();
		float speed = velocity.x * velocity.x + velocity.y * velocity.y == 0 ? 0
				: (float) Math.sqrt(velocity.x * velocity.x + velocity.y
						* velocity.y);
		return speed;
	}

	/**
	 * Loads all tables, controllers and effects, reporting the progress.
	 */
	final void loadResources() {
		// Screens shorter than 480 move the menu button hit point 25 pixels lower.
		if (super.getScreenHeight() < 480) {
			menuButtonY += 25;
		}
		// Progress markers are only lower bounds: updateLoadProgress never lowers the value, so
		// frames that have already counted past a marker keep their count.
		audio.load();
		updateLoadProgress(10);
		audio.play(0, true);
		updateLoadProgress(12);
		PinballBitmaps.loadMenuBitmaps();
		updateLoadProgress(30);
		PinballBitmaps.loadLevelBitmaps();
		updateLoadProgress(50);
		// Sets only the group of the shared filter; getFilter and the visitors later overwrite
		// category and mask but leave the group in place.
		filter.groupIndex = 101;
		// Levels must load first, because each controller and board below is set up from levels[i]
		// with the same index.
		for (int i = 0; i < levels.length; i++) {
			levels[i] = ShapeLoader.load(PinballActivity.instance, PinballBitmaps.levelFiles[i]);
		}
		updateLoadProgress(65);
		for (int i = 0; i < levels.length; i++) {
			try {
				// Each table's controller class is instantiated by reflection; any failure is
				// rethrown unchecked, which ends this loading run.
				controllers[i] = (BaseElement) PinballBitmaps.controllerClasses[i].newInstance();
				controllers[i].load(levels[i]);
				controllers[i].setGame(this);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		updateLoadProgress(70);
		for (int i = 0; i < boards.length; i++) {
			boards[i] = new Flippers(this, i);
			boards[i].setup(levels[i], i);
		}
		PinballBitmaps.loadPopupBitmaps();
		updateLoadProgress(80);
		// Every animation resource is loaded and gets its own Animation, so effects[i] plays
		// resource i.
		for (int i = 0; i < Animation.resourceIds.length; i++) {
			Animation.loadAnimation(i);
			effects[i] = new Animation();
			effects[i].setAnimation(i);
		}
		updateLoadProgress(98);
		scene.load();
		rankingView.createButtons();
		headerArea.set(0, -100, getScreenWidth(), 130);
		updateLoadProgress(99);
		// loadProgress and loaded change together under the lock, so update never sees loaded
		// while the progress is below 100.
		synchronized (this) {
			loadProgress = 100;
			loaded = true;
		}
	}

	/**
	 * Draws the plunger from launchPos downward, cutting launchOffset + 2 pixels off the bottom of
	 * the bitmap so it shortens as it is pulled back; with a 70-pixel bitmap and a 30-pixel pull,
	 * 38 rows are drawn. hitArea is reused as the destination rectangle.
	 */
	public final void drawPlunger(Canvas canvas) {
		canvas.save();
		Bitmap bitmap = PinballBitmaps.getPlungerBitmap(currentTable);
		int height = bitmap.getHeight() - (int) launchOffset
				- 2;
		tmpRect.set(0, 0, bitmap.getWidth(), height);
		hitArea.set(launchPos.x - bitmap.getWidth() / 2, launchPos.y
				- 2, launchPos.x + bitmap.getWidth() / 2,
				launchPos.y - 2 + height);
		canvas.drawBitmap(PinballBitmaps.getPlungerBitmap(currentTable), tmpRect, hitArea,
				null);
		canvas.restore();
	}

	/**
	 * Stores the state on tmpStack and sets dirty, which stops update from pushing the current
	 * state back. A warning is logged once the count reaches seven, but the store still happens.
	 */
	private void pushState(int state) {
		if (stateStackedCount >= tmpStack.length - 1) {
			Log.w( TAG, "stackedStateCount: " + stateStackedCount);
		}
		tmpStack[stateStackedCount++] = state;
		dirty = true;
	}

	/**
	 * Runs the three option steps. Entry swaps bitmaps and builds the sprites, the +1 step runs
	 * the screen every frame, and +2 frees the bitmaps and drops back to the state pushed beneath
	 * OPTION_SCREEN.
	 */
	private void handleOptionsState(final int state) {
		switch (state) {
		case OPTION_SCREEN: {
			// The back key is ignored for 500 ms after entering.
			deadline = System.currentTimeMillis() + 500;
			for (int i = 0; i < scene.bottomButtons.length; i++) {
				scene.bottomButtons[i].release();
			}
			PinballBitmaps.recycleHighscoreBitmap();
			PinballBitmaps.recycleBackgroundBitmap();
			// Pushed before the bitmaps load so the next frame runs the +1 step; this entry step
			// is not pushed back, because pushState set dirty.
			pushState(OPTION_SCREEN + 1);
			PinballBitmaps.loadOptionsBitmaps();
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new AnimatedSprite(
						PinballBitmaps.optionsBitmaps[BUTTON_RESOURCE[i][0]],
						PinballBitmaps.optionsBitmaps[BUTTON_RESOURCE[i][1]], BUTTON_POS[i][0],
						BUTTON_POS[i][1]);
				buttons[i].setListener(this);
				buttons[i].mode = 0;
				// Only the three row sprites get the touch size.
				if (i < 3) {
					buttons[i].setSize(OPTION_BUTTON_SIZE[0], OPTION_BUTTON_SIZE[1]);
				}
			}
			drawLayers |= DRAW_OPTION;
		}
			break;
		case OPTION_SCREEN + 1: {
			// A release inside a row that is not already clicked clicks that row and the sprite
			// drawn over it. For sound and vibration, the overlay sprite is picked from the
			// current setting (4 or 5, 6 or 7). The else-if chain lets only one row react per
			// frame.
			TouchState touch = regions[0];
			if (touch.isReleasedIn(buttons[0].getBounds()) && !buttons[0].isClicked()) {
				buttons[0].click();
				buttons[scoreStore.getSettings().isSoundOn() ? 4 : 5]
						.click();
				audio.play( 1,false );
			} else if (touch.isReleasedIn(buttons[1].getBounds()) && !buttons[1].isClicked()) {
				buttons[1].click();
				buttons[scoreStore.getSettings().isVibrationOn() ? 6 : 7]
						.click();
				audio.play( 1,false );
			} else if (touch.isReleasedIn(buttons[2].getBounds()) && !buttons[2].isClicked()) {
				buttons[2].click();
				buttons[3].click();
				audio.play( 1,false );
			}
			// Each row stays pressed while touched. It is released when the finger lifts, or when
			// a clicked row sees a touch that is not a release inside it.
			if (touch.isTouchIn(buttons[0].getBounds())) {
				buttons[0].press(60);
				buttons[scoreStore.getSettings().isSoundOn() ? 4 : 5]
						.press(60);
			} else if ((!touch.isPressed() && buttons[0].isPressed())
					|| (touch.isPressed() && !touch.isReleasedIn(buttons[0].getBounds()) && buttons[0]
							.isClicked())) {
				buttons[0].release();
				buttons[scoreStore.getSettings().isSoundOn() ? 4 : 5]
						.release();
			}
			if (touch.isTouchIn(buttons[1].getBounds())) {
				buttons[1].press(60);
				buttons[scoreStore.getSettings().isVibrationOn() ? 6 : 7]
						.press(60);
			} else if ((!touch.isPressed() && buttons[1].isPressed())
					|| (touch.isPressed() && !touch.isReleasedIn(buttons[1].getBounds()) && buttons[1]
							.isClicked())) {
				buttons[1].release();
				buttons[scoreStore.getSettings().isVibrationOn() ? 6 : 7]
						.release();
			}
			if (touch.isTouchIn(buttons[2].getBounds())) {
				buttons[2].press(60);
				buttons[3].press(60);
			} else if ((!touch.isPressed() && buttons[2].isPressed())
					|| (touch.isPressed() && !touch.isReleasedIn(buttons[2].getBounds()) && buttons[2]
							.isClicked())) {
				buttons[2].release();
				buttons[3].release();
			}
			scene.handleButtons(regions[0], extraBall);
			AnimatedSprite.updateAll(buttons);
			scene.updateButtons();
			drawLayers |= DRAW_OPTION;
		}
			break;
		// Freeing the bitmaps and marking dirty ends the options screen; the state pushed before
		// OPTION_SCREEN runs on the next frame.
		case OPTION_SCREEN + 2:
			PinballBitmaps.recycleOptionsBitmaps();
			dirty = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Entry frees the background, resets the buttons and switches rankingView to
	 * ScoreScope.WORLD_WIDE with the stored top score, or 0 when none is stored. The +1 step then
	 * passes touches to rankingView and the scene's bottom buttons every frame.
	 */
	private void handleHiscoreState(final int state) {
		switch (state) {
		case HISCORES: {
			deadline = System.currentTimeMillis() + 500;
			PinballBitmaps.recycleBackgroundBitmap();
			rankingView.deactivateButtons();
			for (int i = 0; i < scene.bottomButtons.length; i++) {
				scene.bottomButtons[i].release();
			}
			ScoreEntry entry = scoreStore.getTopScore();
			pushState(HISCORES + 1);
			rankingView.switchScope( ScoreScope.WORLD_WIDE,
					entry == null ? 0 : entry.score);
		}
			break;
		case HISCORES + 1:
			// On screens shorter than 480 raw pixels, touches are also shifted up by
			// RankingView.baseY to match the ranking layout, on top of the vertical offset update
			// already removed.
			if ( getRawScreenHeight() < 480) {
				for ( int i = 0; i < regions.length; i++) {
					int offset = RankingView.baseY;
					regions[i].down.y -= offset;
					regions[i].up.y -= offset;
					regions[i].move.y -= offset;
				}
			}
			rankingView.updateButtons( regions);
			scene.handleButtons(regions[0], true);
			rankingView.refreshButtons();
			scene.updateButtons();
			break;
		default:
			break;
		}
	}

	/**
	 * Follows the same three-step pattern as the options screen: entry loads the help bitmaps, +1
	 * runs the bottom buttons, and +2 frees the bitmaps and drops back.
	 */
	private void handleHelpState(final int state) {
		switch (state) {
		case HELP: {
			deadline = System.currentTimeMillis() + 500;
			PinballBitmaps.recycleHighscoreBitmap();
			PinballBitmaps.recycleBackgroundBitmap();
			PinballBitmaps.loadHelpBitmaps();
			pushState( HELP + 1);
			for (int i = 0; i < scene.bottomButtons.length; i++) {
				scene.bottomButtons[i].release();
			}
			drawLayers |= DRAW_HELP;
		}
			break;
		case HELP + 1:
			scene.handleButtons( regions[0], false);
			scene.updateButtons();
			drawLayers |= DRAW_HELP;
			break;
		case HELP + 2:
			PinballBitmaps.recycleHelpBitmaps();
			dirty = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Raises loadProgress to progress but never lowers it; if the frame loop is already at 40, a
	 * call with 30 leaves 40. The lock matches the one update uses for its increments.
	 */
	final void updateLoadProgress(int progress) {
		synchronized (this) {
			if (loadProgress < progress) {
				loadProgress = progress;
			}
		}
	}

	/**
	 * True when any pressed touch began below menuButtonY + 30 and on the given half of the board:
	 * side 0 for x at or left of currentBoard.midX, side 1 for x right of it. With menuButtonY at
	 * 78, a touch starting at y 100 counts for neither side.
	 */
	private boolean isBallOnSide(final int side) {
		boolean result = false;
		for (int i = 0; i < regions.length; i++) {
			if (regions[i].isPressed() && regions[i].down.y > menuButtonY + 30
					&& ((side == 0 && regions[i].down.x <= currentBoard.midX)
					|| (side == 1 && regions[i].down.x > currentBoard.midX))) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Writes the event into its slot; EVENT_RIGHT + 1 (0x0202) lands in events[2].
	 */
	private void queueEvent(final int event) {
		events[event >> 8] = event;
	}

	/**
	 * Keeps only the slot's high byte, so clearing 0x0202 stores 0x0200, which the RUNNING loop
	 * skips.
	 */
	private void clearEvent(final int event) {
		events[event >> 8] = event & 0xFF00;

	}

	/**
	 * Rewinds audio and unpauses when resetRequested is set or the state is outside the STATE_INIT
	 * group. In every case it clears the deadline and asks for one repaint.
	 */
	private void reset() {
		deadline = 0;
		if (resetRequested || ((state & 0xFF00) != STATE_INIT)) {
			audio.rewindAll();
			paused = false;
		}
		repaintNeeded = true;
		System.gc();
	}

	/**
	 * Leaves state 0 and an empty stack; each caller pushes a new state right after, since update
	 * pops one on the next frame.
	 */
	private void clearStateStack() {
		state = 0;
		stateStackedCount = 0;
	}

	/**
	 * Only slot 0 can hold EVENT_LAUNCH, but all slots are checked.
	 */
	private boolean hasPendingLaunch() {
		boolean result = false;
		for (int i = 0; i < events.length; i++) {
			if (EVENT_LAUNCH == events[i]) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Places the plunger. The point AIM_OFFSET[currentTable] to the right of the board pivot and
	 * launchOffset - 4 below it is rotated by -angle degrees around the pivot. The result is kept
	 * in launchPos for drawing and written to the table's plunger body in world units. With pivot
	 * (300, 400), offset 1, launchOffset 30 and angle 0, launchPos is (301, 426).
	 */
	private void updateLaunchPosition() {
		Vector2 base = currentBoard.pivot;
		rotateMatrix.setRotate( -currentBoard.angle, base.x, base.y);
		float offsetX = AIM_OFFSET[ currentTable];
		coord[0] = offsetX + base.x;
		coord[1] = base.y + launchOffset + -4.0F;
		rotateMatrix.mapPoints( coord);
		launchPos.set( coord[0], coord[1]);
		plungerBodies[currentTable].setType( BodyDef.BodyType.DynamicBody);
		plungerBodies[currentTable].setTransform( tmpVector.set(
		PhysicsWorld.toMeters( launchPos.x),
		PhysicsWorld.toWorldY( launchPos.y)), 0f);
		plungerBodies[currentTable].setType( BodyDef.BodyType.StaticBody);
	}

	protected final Vector2 getPlungerPosition( ShapeData shape) {
		// The first two points of the first type 6 shape are averaged; e.g. points (100, 40) and
		// (120, 60) give the position (110, 50). The returned vector is shared and overwritten
		// by the next call that uses tmpVector.
		float[][] path = shape.getShapesData(0, shape.findShapeIndex( 6));
		float x = ( path[0][0] + path[1][0]) / 2;
		float y = ( path[0][1] + path[1][1]) / 2;
		return tmpVector.set( x, y);
	}

	/**
	 * Builds the ball as a circle of 5.6 screen pixels in world units, flagged as a bullet so
	 * Box2D uses continuous collision for it, and starts it with filter kind 0.
	 */
	public final Body createBall(Vector2 position, PhysicsWorld world) {
		Body body = BodyFactory.createCircle(world.getWorld(), position.x, position.y,
				PhysicsWorld.toMeters(5.6F), false, 0.08F, 0.0F);
		body.setBullet(true);
		body.getFixtureList().get(0).setFilterData(getFilter(0));
		return body;
	}

	public final void pause() {
		// Leaves paused unset while running with a lost ball, but always pauses the audio.
		if (state != RUNNING || !ballLost) {
			paused = true;
			repaintNeeded = true;
		}
		audio.pauseAll();
	}

	/**
	 * The compound assignment truncates the product to long: scale 1.5 and p 25 add 37.5, so a
	 * score of 100 becomes 137.
	 */
	public final void addScore( double p) {
		score += currentController.getScale() * p;
	}

	/**
	 * Actions: 0 exits, 1 closes the exit popup, 2 starts a new game on table 0, and 3 leaves the
	 * game-over screen for the title with music restarted.
	 */
	public final void handleAction(final int action) {
		switch (action) {
		case 0:
			exitApp();
			break;
		case 1:
			showExitPopup = false;
			break;
		case 2:
			startGame( 0,true,false);
			break;
		case 3:
			ballLost = false;
			clearStateStack();
			pushState( TITLE);
			audio.play( 0, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Prepares a game without touching physics: the stack becomes TITLE under STATE_INIT, so the
	 * next frame's STATE_INIT step builds the table and replaces itself with RUNNING. first resets
	 * the score to 0 and the balls to 3 and starts the launch animation. continued makes the setup
	 * place the ball from savedBall.
	 */
	public final void startGame(final int table, final boolean first, final boolean continued) {
		resumeFromSave = continued;
		launchPending = false;
		paused = false;
		ballLost = false;
		gameOverPending = false;
		if (first) {
			score = 0;
			ballsLeft = 3;
		}
		clearStateStack();
		pushState(TITLE);
		pushState(STATE_INIT);
		showLaunchAnim = first;
		if (showLaunchAnim) {
			effects[3].setAction(0);
		}
		nextTable = table;
		// Zero counts as no event because its low byte is 0; the setup step later writes each
		// slot's base value.
		for (int i = 0; i < events.length; i++) {
			events[i] = 0;
		}
	}

	public final void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	/**
	 * Handles an expired sprite. Mode 0 sprites are the option rows, found by index: 0 toggles
	 * sound and starts or stops music 0, 1 toggles vibration with a 100 ms buzz when it is turned
	 * on, and 2 opens credits over the options screen. Mode 1 sprites are the scene's bottom
	 * buttons, whose meaning depends on the current state.
	 */
	@Override
	public final void onExpired(AnimatedSprite button) {
		switch (button.mode) {
		case 0:
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] == button) {
					switch (i) {
					case 0:
						scoreStore.getSettings().setSoundOn(!scoreStore.getSettings().isSoundOn());
						if (scoreStore.getSettings().isSoundOn()) {
							audio.play(0, true);
							break;
						}
						audio.stop(0);
						break;
					case 1:
						scoreStore.getSettings().setVibrationOn(!scoreStore.getSettings().isVibrationOn());
						if (scoreStore.getSettings().isVibrationOn()) {
							vibrator.vibrate(100);
						}
						break;
					case 2:
						// Pushing the current state under CREDITS makes the credits' dirty exit
						// return to the options screen.
						pushState(state);
						pushState(CREDITS);
						break;
					default:
						break;
					}
					break;
				}
			}
			break;
		case 1:
			switch (state) {
			case HISCORES + 1:
				for (int i = 0; i < scene.bottomButtons.length; i++) {
					if (scene.bottomButtons[i] == button) {
						switch (i) {
						case 0:
							// Opened from the paused menu: dirty drops this screen, and the table
							// state pushed beneath resumes paused. reloadRequested makes RUNNING
							// free the score bitmap and rows.
							if (launchPending) {
								dirty = true;
								reloadRequested = true;
								paused = true;
								repaintNeeded = true;
							} else {
								startGame(0, true, false);
							}
							audio.stop(0);
							launchPending = false;
							break;
						case 1:
							continueGame();
							break;
						default:
							break;
						}
						break;
					}
				}
				break;
			case OPTION_SCREEN + 1:
				for (int i = 0; i < scene.bottomButtons.length; i++) {
					if (scene.bottomButtons[i] == button) {
						switch (i) {
						case 0:
							// Pushes the teardown step first, then pauses the table unless it is
							// already paused, in which case it only asks for a repaint.
							pushState(OPTION_SCREEN + 2);
							if (scoreStore.getSettings().isSoundOn()) {
								audio.stop(0);
							}
							if (!paused) {
								pause();
								break;
							}
							repaintNeeded = true;
							break;
						case 1:
							// Opened from the title, continueGame pushes the teardown step. Opened
							// from the paused menu, the stack is rebuilt as TITLE under the
							// teardown step, so the table is abandoned.
							if (!extraBall) {
								continueGame();
								break;
							}
							clearStateStack();
							pushState(TITLE);
							pushState(OPTION_SCREEN + 2);
							if (!audio.isPlaying(0)) {
								audio.play(0, true);
							}
							break;
						default:
							break;
						}
						break;
					}
				}
				break;
			case HELP + 1:
				pushState(HELP + 2);
				break;
			// dirty alone ends the credits; the state pushed beneath them takes over.
			case CREDITS:
				dirty = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the layers update flagged, in a fixed order from title and table up to popups, with
	 * loading last. The canvas is shifted by getVerticalOffset so the 480-pixel logical screen is
	 * centred; a 533-pixel screen shifts by 26. Any exception is logged so the canvas is still
	 * restored.
	 */
	@Override
	public final void draw( Canvas canvas) {
		int count = canvas.save();
		try {
			canvas.translate( 0, getVerticalOffset());
			if (( drawLayers & DRAW_TITLE) != 0) {
				scene.drawTitle( canvas);
			}
			if (( drawLayers & DRAW_BG) != 0) {
				Bitmap bg = null;
				switch (currentTable) {
				case 0:
					bg = PinballBitmaps.levelOneBitmaps[4];
					break;
				case 1:
					bg = PinballBitmaps.levelTwoBitmaps[0];
					break;
				case 2:
					bg = PinballBitmaps.levelThreeBitmaps[0];
					break;
				default:
					break;
				}
				if ( dirty) {
					canvas.drawARGB( 0xff, 0x00, 0x00, 0x00);
				}
				BitmapHelper.drawCentered( canvas, bg, getScreenWidth() / 2, 240);
				currentController.draw( canvas);

				// Each flipper bitmap is rotated by its current angle around a point near its
				// anchor: 7 pixels left and 1 up for the left flipper (2 more left on table 0),
				// and 5 right for the right one.
				for (int i = 0; i < currentBoard.flippers.length; i++) {
					if (currentBoard.flippers[i] == null) continue;
					float x = currentBoard.anchors[i].x;
					float y = currentBoard.anchors[i].y;
					int index = 0;
					int flags = 0;
					float px = 0;
					if (i == 0) {
						index = 32;
						flags = 0;
						px = x - 7;
						y = y - 1;
						if ( currentTable == 0) {
							px -= 2;
						}
					} else {
						index = 33;
						flags = 1;
						px = x + 5;
					}
					int saveCount = canvas.save( Canvas.MATRIX_SAVE_FLAG);
					canvas.rotate( currentBoard.angles[i], px, y);
					// The filtering paint is dropped while the average frame rate is under 14.
					BitmapHelper.drawWithFlags( canvas, PinballBitmaps.levelOneBitmaps[8],
							px, y, index,flags,
							GameView.averageFps < 14.0F ? null : bitmapPaint);
					canvas.restoreToCount( saveCount);
				}
				// The y passed here keeps the score 44 pixels above the physical bottom once the
				// canvas shift is added back.
				scene.drawScore(canvas, score, getRawScreenHeight() - 44
						- getVerticalOffset());
				if (showLaunchAnim) {
					effects[3].draw(canvas, menuButtonX, menuButtonY, false);
					if (effects[3].finished) {
						showLaunchAnim = false;
					}
				}
			}
			if ((drawLayers & DRAW_MENU) != 0) {
				scene.drawMenu( canvas);
			}
			if ((drawLayers & DRAW_SCOREBOARD) != 0) {
				rankingView.draw( canvas);
			}
			if ((drawLayers & ( DRAW_OPTION)) != 0) {
				BitmapHelper.drawCentered( canvas, PinballBitmaps.optionsBitmaps[9], getScreenWidth() / 2, 240);
				BitmapHelper.drawCentered( canvas, PinballBitmaps.optionsBitmaps[4], getScreenWidth() / 2, 113);
				buttons[0].draw( canvas);
				buttons[1].draw( canvas);
				buttons[2].draw( canvas);
				buttons[3].draw( canvas);
				buttons[scoreStore.getSettings().isVibrationOn() ? 6 : 7].draw( canvas);
				buttons[scoreStore.getSettings().isSoundOn() ? 4 : 5].draw( canvas);
				scene.drawButtons( canvas, extraBall);
			}
			if ( ( drawLayers & DRAW_HELP) != 0) {
				BitmapHelper.drawCentered( canvas, PinballBitmaps.helpBitmaps[2], getScreenWidth() / 2, 240);
				BitmapHelper.drawCentered( canvas, PinballBitmaps.helpBitmaps[0], getScreenWidth() / 2, 80);
				BitmapHelper.drawCentered( canvas, PinballBitmaps.helpBitmaps[1], getScreenWidth() / 2, 244);
				scene.drawButtons( canvas, false);
			}
			if (( drawLayers & DRAW_GAME_OVER) != 0) {
				scene.drawGameOver( canvas);
			}
			if (( drawLayers & (DRAW_EXIT_POPUP | DRAW_EXIT_CONFIRMATION)) != 0) {
				scene.drawExitPopup( canvas);
			}
			if ( ( drawLayers & DRAW_CREDITS) != 0) {
				BitmapHelper.drawCentered( canvas, PinballBitmaps.optionsBitmaps[9], getScreenWidth() / 2, 240);
				BitmapHelper.drawCentered( canvas, PinballBitmaps.optionsBitmaps[10], getScreenWidth() / 2, 80);
				textPaint.setColor( 0xFFFFB9AD);
				textPaint.setTextAlign( Paint.Align.LEFT);
				textPaint.setTextSize( 14);
				tmpRect.set( 16, 120, getScreenWidth() - 16, 480);
				Paint paint = textPaint;
				Rect bounds = tmpRect;
				CharSequence text = PinballBitmaps.aboutText;
				int start = 0;
				int end = text.length() - 1;
				float x = bounds.left;
				float y = bounds.top;
				int width = bounds.width();
				// Text wraps only when the box is at least 30 pixels wide; tmpRect above gives the
				// screen width minus 32.
				if ( width >= 30) {
					int lineHeight = paint.getFontMetricsInt( null);
					// wrap the text at whitespace to fit the width, breaking at '\n'
					while ( start < end) {
						int length;
						int available = length = end - start + 1;
						// Shrinks the line until it fits the width, then, if it was cut, backs off
						// to just after the last whitespace.
						for (; length > 0 && paint.measureText( text, start, start + length) > width; length--) {}
						if ( length < available) {
							for (; length > 0 && !Character.isWhitespace( text.charAt( start + length - 1)); length--) {}
						}
						int lineLength = 0;
						int skip;
						// Ends the line at the first newline, which is consumed but not drawn.
						while ( true) {
							if ( lineLength >= length) {
								skip = 0;
								lineLength = length;
								break;
							}
							if ( text.charAt( start + lineLength) == '\n') {
								skip = 1;
								break;
							}
							lineLength++;
						}
						if ( lineLength > 0) {
							canvas.drawText( text, start, start + lineLength, x, y, paint);
						}
						start += lineLength + skip;
						y += lineHeight;
						// A line that consumes nothing, such as a single word wider than the box,
						// ends the loop instead of repeating forever.
						if ( lineLength + skip <= 0) {
							break;
						}
					}
				}
				scene.drawButtons( canvas, false);
			}
			if (( drawLayers & DRAW_LOADING) != 0) {
				Bitmap left = PinballBitmaps.loadingBitmaps[0];
				Bitmap full = PinballBitmaps.loadingBitmaps[1];
				textPaint.setColor( 0xffeeeeee);
				textPaint.setTextAlign( Paint.Align.RIGHT);
				// The text size is set to 20 for the percentage and restored afterwards.
				float size = textPaint.getTextSize();
				int borderLeft = ( getScreenWidth() - left.getWidth()) / 2;
				textPaint.setTextSize( 20);
				canvas.drawColor(  0xFF000000);
				canvas.drawText( loadProgress + "%", getScreenWidth() - borderLeft - 10, getRawScreenHeight() / 2 - 32, textPaint);
				textPaint.setTextSize( size);
				tmpRect.set( 0, 0, left.getWidth(), left.getHeight());
				dstRect.set( tmpRect);
				dstRect.offsetTo( getScreenWidth() / 2 - tmpRect.width() / 2, getRawScreenHeight() / 2 - tmpRect.height());
				canvas.drawBitmap( left, tmpRect, dstRect, null);
				// Only loadProgress percent of the full bar is copied; a 200-pixel bar at 45 shows
				// 90 pixels.
				tmpRect.set( 0, 0, full.getWidth() * loadProgress / 100, full.getHeight());
				dstRect.set( tmpRect);
				dstRect.offsetTo( getScreenWidth() / 2 - full.getWidth() / 2, getRawScreenHeight() / 2 - tmpRect.height());
				canvas.drawBitmap( full, tmpRect, dstRect, null);
			}
		} catch ( Exception ex) {
			Log.e( TAG, "", ex);
		}
		canvas.restoreToCount( count);
		// Empty frames keep the previous savedLayers, so requestLayerRestore brings back the last
		// picture that had layers.
		if ( drawLayers != 0) {
			savedLayers = drawLayers;
		}
	}

	/**
	 * Sets the velocity straight along the world y axis, dropping any x component.
	 */
	public final void setLaunchVelocity(Body ball, float velocity) {
		tmpVector.x = 0;
		tmpVector.y = velocity;
		ball.setLinearVelocity( tmpVector);
	}

	/**
	 * Each shape reacts at most once per 120 ms. The controller gets the contact first; when it
	 * returns false, the score is the first attribute of the shape's group at the index
	 * GeometryUtil.lowestBitIndex gives for its group bits. Sound types are stored one above clip
	 * ids, so 0 is silent and 3 plays clip 2.
	 */
	@Override
	public final void beginContact(Contact contact, Body body1, Body body2) {
		UserShape shape = PhysicsWorld.resolveUserShape( body1, body2);
		if (shape == null) return;
		if ( System.currentTimeMillis() - shape.getLastContactTime() < 120) return;
		shape.setLastContactTime( System.currentTimeMillis());
		if (!currentController.onContact( contact, shape, shape.getContactBody())) {
			int layer = shape.getShapeGroupsBits();
			if (layer != 0) {
				int index = GeometryUtil.lowestBitIndex( layer);
				addScore( currentLevel.getGroupsAttrs(shape.layer, index)[0]);
			}
		}
		int sound = currentLevel.getSoundType(shape.layer, shape.shape);
		if (sound > 0) {
			audio.play(sound - 1, false);
		}

		// A ball touching a type 6 shape, the kind whose anchor visit collects as the plunger, is
		// stopped and set back to INIT so it waits for a new flick.
		if (shape.globalType == 6) {
			Body ball = shape.getContactBody();
			PhysicsBody ballBody = (PhysicsBody) ball.getUserData();
			ball.setLinearVelocity( tmpVector.set( 0,0));
			ballBody.phase = BodyPhase.INIT;
		}
		// Vibrates only for grouped shapes with a bounce of at least 0.8, and only when the
		// setting is on.
		if ( shape.bounce >= .8f && shape.getShapeGroupsBits() != 0) {
			if (scoreStore.getSettings().isVibrationOn()) {
				vibrator.vibrate( 100);
			}
		}
	}

	/**
	 * Records the anchor body of each type 6 shape in slot index, the slot updateLaunchPosition
	 * later reads through currentTable.
	 */
	@Override
	public final void visit( UserShape shape, int index) {
		if ( shape.globalType == 6) {
			plungerBodies[index] = shape.anchorBody;
		}
	}

	/**
	 * Gives shapes of global type 1, 2 and 3 the layer filter of kind 0, 1 and 2. On table 1,
	 * shapes whose attribute 4 is 1 and whose current bits map to layer 0 are left alone, as are
	 * fixtures that already carry the target bits. The shared filter is written, then handed to
	 * the fixture.
	 */
	@Override
	public final void visit( UserShape shape, Fixture fixture) {
		Filter bits = fixture.getFilterData();
		switch ( shape.globalType) {
		case 1:
		case 2:
		case 3:
			if ( currentTable == 1 && (int)currentLevel.getShapesAttrs( shape.layer, shape.shape)[4] == 1
			&& PhysicsWorld.findLayer( bits.maskBits, bits.categoryBits) == 0) return;
			int kind = 1;
			if ( shape.globalType == 1) {
				kind = 0;
			} else if ( shape.globalType != 2) {
				kind = 2;
			}
			Filter layerFilter = PhysicsWorld.getLayerFilter( kind);
			if ( layerFilter.categoryBits == bits.categoryBits
			 && layerFilter.maskBits == bits.maskBits) return;
			filter.categoryBits = layerFilter.categoryBits;
			filter.maskBits = layerFilter.maskBits;
			fixture.setFilterData( filter);
			break;
		default:
			break;
		}
	}

	/**
	 * Shapes of global type 8, 9, 11 and 22 are rejected; all others are accepted.
	 */
	@Override
	public final boolean acceptsShape(ShapeData level, final int ltype, final int id) {
		final int shape = level.getShapeGlobalType( ltype, id);
		return shape != 8 && shape != 9
				&& shape != 11 && shape != 22;
	}

	public final Animation getEffect(int id) {
		return effects[id];
	}

	/**
	 * Clears resetRequested, so the coming reset rewinds audio only when the state is outside the
	 * STATE_INIT group.
	 */
	public final void requestReset() {
		resetRequested = false;
		resetPending = true;
	}

	/**
	 * Lets the controller react to the end of a contact. After a shape with bounce above 1, the
	 * ball is slowed to a speed of at most 12, so (9, 12), of length 15, becomes (7.2, 9.6).
	 */
	@Override
	public final void endContact(Contact contact, Body body1, Body body2) {
		UserShape shape = PhysicsWorld.resolveUserShape( body1, body2);
		if (shape != null) {
			currentController.onBounce(contact, shape, shape
					.getContactBody());
			if (shape.bounce > 1) {
				Body body = currentBoard.ball.body;
				Vector2 velocity = body.getLinearVelocity();
				if (velocity.len() > 12) {
					velocity.nor().scl( 12f);
					body.setLinearVelocity( velocity);
				}
			}
		}
	}

	/**
	 * Closes the score database before killing the process, since nothing runs after the kill.
	 */
	public final void exitApp() {
		scoreStore.closeDb();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Title menu actions. 0 opens high scores with launchPending cleared, so leaving them returns
	 * to the title through continueGame; 1 starts a new game. 2 and 3 push the current state under
	 * help or options so their teardown step returns here, with options marked as not opened from
	 * the paused menu.
	 */
	final void handleStateChange(int action) {
		switch (action) {
		case 0:
			launchPending = false;
			pushState( currentTable);
			pushState( HISCORES);
			HiscoreDialogs.setSuppressed( false);
			break;
		case 1:
			startGame( 0, true,false);
			break;
		case 2:
			pushState( state);
			pushState( HELP);
			break;
		case 3:
			extraBall = false;
			pushState( state);
			pushState( OPTION_SCREEN);
			break;
		default:
			break;
		}
	}

	/**
	 * Frames where update flagged no layer are not drawn.
	 */
	@Override
	public final boolean shouldDraw() {
		return drawLayers != 0;
	}

	/**
	 * Only the back key is consumed; it is stored in pendingInput and acted on in update.
	 */
	public final boolean handleKey( int code) {
		boolean consumed = true;
		switch ( code) {
		case KeyEvent.KEYCODE_BACK:
			pendingInput = true;
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	/**
	 * Runs one frame. Touch points are moved into logical coordinates, and the first call builds
	 * the paints and rankingView and pushes LOADING. Then the top state is popped and handled, and
	 * the back key and queued tasks are processed. The state is pushed back unless something
	 * pushed a new one or set dirty. drawLayers starts empty each frame, and each state adds the
	 * layers it needs.
	 */
	@Override
	public final void update() {
		long now = System.currentTimeMillis();
		for (int i = 0; i < regions.length; i++) {
			regions[i].update();
			// Subtracting the offset undoes draw's canvas shift, so touches match the 480-pixel
			// layout.
			final int offset = getVerticalOffset();
			if (regions[i].hasDown()) {
				regions[i].down.y -= offset;
			}
			if (regions[i].hasUp()) {
				regions[i].up.y -= offset;
			}
			if (regions[i].hasMove()) {
				regions[i].move.y -= offset;
			}
			if (regions[i].hasMove() || regions[i].hasDown() || regions[i].hasUp()) {
				lastInputTime = now;
			}
		}
		if (!initialized) {
			textPaint = DisplayConfig.getPaint();
			textPaint.setAntiAlias(true);
			bitmapPaint.setAntiAlias( true);
			bitmapPaint.setFilterBitmap(true);
			bitmapPaint.setDither( true);
			rankingView = new RankingView( this);
			PinballActivity.instance.dialogs.setBoard( rankingView);
			loadProgress = 0;
			pushState( LOADING);
			initialized = true;
		}
		drawLayers = 0;
		// A pending reset takes the whole frame: no state is popped, so the stack is untouched and
		// nothing is drawn.
		if (resetPending) {
			resetPending = false;
			reset();
		} else {
			int previous = this.state;
			this.state = tmpStack[--stateStackedCount];
			dirty = true;
			int state = this.state;
			// onStateChanged clears touches when a different state comes up, so a tap that closed
			// one screen does not act on the next.
			if ( previous != state) {
				onStateChanged();
			}
			// Play time counts only running, unpaused frames; frameTime advances every frame, so
			// paused time is never added later.
			if ( state == RUNNING && !paused) {
				playTimeMillis += now - frameTime;
			}
			frameTime = now;
			dirty = false;
			switch (state & 0xFF00) {
			case LOADING:
				switch ( state) {
				case LOADING:
					// First loading frame: one-time display setup, the loading bitmaps and the
					// loader thread; the handler message is sent only for a scaled view.
					if ( loadProgress == 0) {
						if ( getView().isScaled()) {
							BitmapHelper.setDensity( PinballActivity.instance.getResources());
							BitmapHelper.setPaint( bitmapPaint);
							PinballActivity.instance.handler.sendMessage( Message.obtain( PinballActivity.instance.handler, 6));
						}
						loadProgress = 1;
						PinballBitmaps.loadLoadingBitmaps();
						new Thread( new GameResumeTask( this)).start();
						drawLayers |= DRAW_LOADING;
					} else if ( loadProgress >= 100) {
						if ( loaded) {
							PinballBitmaps.releaseLoadingBitmaps();
							clearStateStack();
							pushState(TITLE);
						} else {
							drawLayers |= DRAW_LOADING;
						}
					} else if ( loadProgress < 100) {
						// Between markers, the bar creeps forward one percent per frame, under the
						// same lock updateLoadProgress uses.
						drawLayers |= DRAW_LOADING;
						synchronized ( this) {
							loadProgress++;
						}
					}
					break;
				default:
					break;
				}
				break;
			case TITLE:
				// While the exit popup shows, touches go to it instead of the title.
				if ( !showExitPopup) {
					scene.handleTitleTouch( regions[0]);
					scene.updateTitle();
				} else {
					scene.handleExitPopupTouch( regions[0]);
					scene.updateExitPopup();
				}
				drawLayers |= DRAW_TITLE;
				break;
			case STATE_INIT:
				// On the paused table, the menu is drawn once per repaint request. Taps choose 0
				// to resume, 1 for the title, 2 for high scores over the paused table, or 3 for
				// options over it.
				if (paused) {
					if (repaintNeeded) {
						repaintNeeded = false;
						drawLayers |= DRAW_BG | DRAW_MENU;
					}
					TouchState touch = regions[0];
					final int hit = scene.handleMenuTouch( touch);
					if (hit != -1) {
						switch (hit) {
						case 0:
							resetRequested = true;
							reset();
							break;
						case 1:
							paused = false;
							audio.rewindAll();
							audio.clearPaused();
							audio.play( 0, true);
							clearStateStack();
							pushState(TITLE);
							break;
						case 2:
							audio.rewindAll();
							audio.clearPaused();
							audio.play( 0, true);
							pushState(state);
							pushState(HISCORES);
							// Marks the high-score screen as opened from here, so its exits come
							// back to the paused table.
							launchPending = true;
							break;
						case 3:
							extraBall = true;
							pushState(this.state);
							pushState( OPTION_SCREEN);
							if ( scoreStore.getSettings().isSoundOn() && !audio.isPlaying( 0)) {
								audio.play( 0, true);
							}
							break;
						default:
							break;
						}
					}
				} else if ( ballLost) {
					// Game over without a new high score: the game-over screen takes the table's
					// touches.
					drawLayers |= DRAW_BG | DRAW_GAME_OVER;
					scene.handleGameOverTouch( regions[0]);
					scene.updateGameOver();
				} else if ( gameOverPending) {
					drawLayers |= DRAW_EXIT_CONFIRMATION | DRAW_BG;
					if ( regions[0].hasDown()) {
						hitArea.set( 52, 267, 132, 329);
						if ( regions[0].isDownIn( hitArea)) {
							clearStateStack();
							pushState( TITLE);
							pushState( HISCORES);
						} else {
							hitArea.set( 152, 267, 272, 329);
							if ( regions[0].isDownIn( hitArea)) {
								gameOverPending = false;
								clearStateStack();
								pushState( TITLE);
								audio.play( 0, true);
							}
						}
					}
				} else {
					// A 50-pixel square around the menu button pauses; at the default 30, 78 it
					// spans x 5 to 55 and y 53 to 103.
					hitArea.set( menuButtonX - 25, menuButtonY - 25, menuButtonX + 25, menuButtonY + 25);
					if ( regions[0].isTouchIn( hitArea)) {
						pause();
					} else {
						switch (state) {
						// Table setup, run for each new ball start or table change. It clears the
						// ranking, switches to nextTable, resets its controller and board, places
						// the plunger and clears events. It then steps the world once by 0.1 s
						// before placing the ball.
						case STATE_INIT: {
							PinballBitmaps.recycleBackgroundBitmap();
							PinballBitmaps.recycleHighscoreBitmap();
							rankingView.clearRows();
							currentTable = nextTable;
							currentLevel = levels[currentTable];
							currentController = controllers[currentTable];
							currentController.reset();
							currentBoard = boards[currentTable];
							currentBoard.reset( !resumeFromSave);
							// 999 keeps the plunger still until a flick records its own start.
							launchBaseY = 999;
							launchOffset = 0;
							updateLaunchPosition();
							for (int i = 0; i < events.length; i++) {
								events[i] = (i << 8);
							}
							for (int i = 0; i < flipperState.length; i++) {
								flipperState[i] = 0;
							}
							currentBoard.physics.getWorld().step( 0.1f,12, 12);
							currentBoard.updateAngles();
							// A ball carried over from table 1 keeps savedBall's position and
							// velocity and starts moving; ball type 2 uses filter kind 1, others
							// kind 0.
							if ( resumeFromSave) {
								resumeFromSave = false;
								currentBoard.ball.body.getFixtureList().get(
										0).setFilterData(getFilter(savedBall.ballType == 2 ? 1 : 0));
								currentBoard.ball.phase = BodyPhase.MOVING;
								currentBoard.ball.body.setTransform(savedBall.position, 0f);
								currentBoard.ball.body.setLinearVelocity(savedBall.velocity);
								currentBoard.ball.body.setActive( true);
							} else {
								currentBoard.ball.body.getFixtureList().get(
										0).setFilterData(getFilter(0));
								currentBoard.ball.phase = BodyPhase.INIT;
								currentBoard.ball.body.setLinearVelocity( tmpVector.set( 0, 0));
								currentBoard.ball.body.setActive( true);
								effects[0].setAction( 0);
							}
							flickSoundPlayed = false;
							audio.stop( 0);
							audio.play( 3, false);
							// Replacing STATE_INIT with RUNNING makes this setup run only once.
							pushState( RUNNING);
							drawLayers |= DRAW_BG;
							currentBoard.ball.updateFromBody();
							System.gc();
							try {
								Thread.sleep( 80);
							} catch (Exception ex) {
							}
						}
							break;
						case RUNNING: {
							// Set when the high-score screen was left back to this table; its
							// bitmap and rows are freed here.
							if ( reloadRequested) {
								PinballBitmaps.recycleHighscoreBitmap();
								rankingView.clearRows();
								reloadRequested = false;
							}
							drawLayers |= DRAW_BG;
							for (int i = 0; i < events.length; i++) {
								int event = events[i];
								if ((event & ~0xFF00) != 0) {
									switch ( event) {
									// The plunger springs back by a growing step: launchSpeed
									// starts at 8 from the flick and grows by 2, so an offset of
									// 50 moves to 40, 28, 14 and then -2, launching on the fourth
									// frame.
									case EVENT_LAUNCH:
										launchSpeed += 2;
										launchOffset -= launchSpeed;
										updateLaunchPosition();
										if (launchOffset <= 0) {
											PhysicsBody ball = currentBoard.ball;
											if (ball.phase == BodyPhase.INIT) {
												// The ball speed is launchVelocity + 1 along
												// currentBoard.startAngle; the sine term goes to x
												// and the cosine term to y.
												float vx = (float) ((launchVelocity + 1) * Math
														.cos(currentBoard.startAngle));
												float vy = (float) ((launchVelocity + 1) * Math.sin(currentBoard.startAngle));
												ball.body.setActive( true);
												ball.body.setLinearVelocity( tmpVector.set( vy, vx));
												ball.phase = BodyPhase.MOVING;
												audio.stop( 5);
												audio.play( 6, false);
												launchTicks = 0;
											}
											launchOffset = 0;
											updateLaunchPosition();
											// 10000 blocks any pull until the next flick records
											// its start.
											launchBaseY = 10000;
											launchVelocity = 0;
											clearEvent(event);
										}
										// keep the ball on top of the plunger
										if (PhysicsWorld.toScreenY( currentBoard.ball.body.getPosition().y)
												 > launchPos.y - 5.6F) {
											currentBoard.ball.body.setTransform(
													tmpVector.set(
															PhysicsWorld.toMeters( launchPos.x),
															PhysicsWorld.toWorldY( launchPos.y - 5.6F - 1)), 0f);
										}
										break;
									case EVENT_LEFT:
									case EVENT_RIGHT: {
										final int id = event == EVENT_LEFT?0:1;
										// The flipper sound plays only when the flipper is not
										// already swinging forward; a sound still playing is reset
										// instead of being started twice.
										if (!currentBoard.flippers[id].isMovingForward()) {
											if ( audio.isPlaying( 7)) {
												audio.resetHitSound();
											} else {
												audio.play( 7, false);
											}
										}
										currentBoard.flippers[id].setDirection(true);
										clearEvent(event);
										break;
									}
									case EVENT_LEFT + 1:
									case EVENT_RIGHT + 1:
										currentBoard.flippers[event == EVENT_LEFT + 1 ? 0
												: 1].setDirection(false);
										clearEvent(event);
										break;
									default:
										Log.w(TAG, "Unknown event: " + event);
										break;
									}
								}
							}
							// Flick input is read from the third frame after a launch, and only
							// while the ball waits on the plunger with no launch queued.
							if (launchTicks > 1) {
								BodyPhase current = currentBoard.ball.phase;
								boolean launching = (current == BodyPhase.INIT);
								if (launching && !hasPendingLaunch()) {
									// flick
									TouchState touch = regions[0];
									PointF p = null;
									if ( touch.hasMove()) {
										if ( !flickStarted) {
											// A flick begins once the finger has moved more than 2
											// pixels below the point where it went down.
											if (touch.move.y > touch.down.y + 2) {
												flickStarted = true;
												launchBaseY = touch.down.y;
												launchVelocity = 0;
											}
										}
										p = touch.move;
									}

									if (p != null && flickStarted) {
										if ( launchBaseY < p.y) {
											// The pull is capped at 100 pixels and mapped to a
											// velocity of up to 12. A 60-pixel pull gives 7.2 and
											// draws the plunger 30 pixels back, and the largest
											// pull so far in the flick is kept.
											float length = p.y - launchBaseY;
											if ( length > 100) {
												length = 100;
											}
											float vy = length * 12 / 100;
											launchVelocity = Math.max( launchVelocity, vy);
											float len = 50;
											launchOffset = len * (launchVelocity / 12);
											updateLaunchPosition();
											if(!flickSoundPlayed) {
												audio.play( 5, false);
												flickSoundPlayed = true;
											}
										}
									}

									if (flickStarted) {
										// Lifting the finger queues the launch with a starting
										// return speed of 8.
										if ( touch.hasUp() || !touch.isPressed()) {
											flickStarted = false;
											launchSpeed = 8;
											queueEvent(EVENT_LAUNCH);
										}
									}

									// end flick
								}
							} else {
								launchTicks++;
							}
							// While the ball waits to launch both flippers are held released;
							// otherwise touches below the menu button line on each half of the board
							// drive them.
							if ((currentBoard.ball.phase == BodyPhase.INIT)) {
								queueEvent(EVENT_LEFT + 1);
								queueEvent(EVENT_RIGHT + 1);
							} else if (GameView.sdkVersion >= 8) {
								queueEvent( isBallOnSide(0) ? EVENT_LEFT : EVENT_LEFT
										+ 1);
								queueEvent( isBallOnSide(1) ? EVENT_RIGHT : EVENT_RIGHT
										+ 1);
							} else {
								// Below SDK level 8, a touch on either half moves both flippers
								// together.
								int event = isBallOnSide(0)
										|| isBallOnSide(1) ? EVENT_LEFT
										: EVENT_LEFT + 1;
								queueEvent(event);
								event = event == EVENT_LEFT ? EVENT_RIGHT
										: EVENT_RIGHT + 1;
								queueEvent(event);
							}

							// Frame time is capped at 70 ms and scaled so 70 ms gives 0.05 s per
							// step; at 35 ms, each of the four substeps is 0.025 s.
							int t = getView().averageFrameTime();
							if (t > 70) {
								t = 70;
							}
							float timeStep = 0.05f * t
									/ 70;
							for (int i = 0; i < 4; i++) {
								currentBoard.physics.getWorld().step( timeStep,16, 16);
								PhysicsBody activeBody = currentBoard.ball;
								activeBody.updateFromBody();
								if (currentTable == 0) {
									// On table 0 a ball entering either slope polygon is moved
									// onto a new body in layer 1; its layer 1 marks that this has
									// already been done so it happens once.
									if (( LEFT_POLYGON.contains( activeBody.x, activeBody.y)
											|| RIGHT_POLYGON.contains( activeBody.x, activeBody.y))
											&& activeBody.layer != 1) {
										Vector2 pos = activeBody.body.getPosition();
										Vector2 velocity = activeBody.body
												.getLinearVelocity();
										activeBody.body = currentBoard
												.swapBody(activeBody.body);
										activeBody.body.setTransform( pos, 0);
										activeBody.body.setLinearVelocity( velocity);
										activeBody.body.setUserData( activeBody);
										Fixture fixture = activeBody.body.getFixtureList().get( 0);
										Filter layerFilter = PhysicsWorld.getLayerFilter( 1);
										filter.categoryBits = layerFilter.categoryBits;
										filter.maskBits = layerFilter.maskBits;
										fixture.setFilterData( filter);
										activeBody.layer = 1;
									}
								}
								// Moving balls are passed to the controller, then their speed is
								// capped at 12 by comparing the squared speed with 144, so (12, 9)
								// becomes (9.6, 7.2).
								if (activeBody.phase == BodyPhase.MOVING) {
									currentController.updateBody(activeBody.body);
									Vector2 current = activeBody.body.getLinearVelocity();
									float speed = current.x * current.x
											+ current.y * current.y;
									if (speed > 144) {
										current = current.nor();
										current.x *= 12;
										current.y *= 12;
									}
									activeBody.body.setLinearVelocity( current);
									// nudge a ball that has come to rest on the table
									if (speed < 0.01
											&& activeBody.y < 255 + 128) {
										// Once a ball has had a squared speed under 0.01 and a y
										// under 383 for more than 2.5 s, it gets a small random
										// push left or right; -1 means no timer is running.
										if (activeBody.lastChangeTime == -1) {
											activeBody.lastChangeTime = System.currentTimeMillis();
										}
										if (System
												.currentTimeMillis()
												- activeBody.lastChangeTime > 2500
												&& activeBody.body.isActive()) {
											Body body = activeBody.body;
											float magnitude = GeometryUtil.randomFloat( 1f, 1.5f);
											body.setLinearVelocity(
													tmpVector.set(
															(GeometryUtil.randomInt(2) == 0 ? -1 : 1) * magnitude,
															GeometryUtil.randomFloat( -0.1f, -0.3f)));
											activeBody.lastChangeTime = -1;
										}
									} else {
										if ( activeBody.lastChangeTime != -1) {
										activeBody.lastChangeTime = -1;
										}
									}
								}
							}
							currentBoard.updateAngles();
							PhysicsBody activeBody = currentBoard.ball;
							// On table 1, sound 25 loops while the ball's y is under 230 and its
							// layer is above 0.
							if (currentTable == 1) {
								if (activeBody.y < 230 && activeBody.layer > 0) {
									if ( !audio.isPlaying( 25)) {
										audio.play( 25, true);
									}
								} else {
									if ( audio.isPlaying( 25)) {
										audio.stop( 25);
									}
								}
							}
							currentController.update();
							activeBody = currentBoard.ball;
							// A moving ball below screen y 450 is lost; only tables 0 and 2 take a
							// ball for it.
							if (activeBody.phase == BodyPhase.MOVING && activeBody.body != null && PhysicsWorld.toScreenY( activeBody.body.getPosition().y) > 450) {

								switch( currentTable) {
								case 0:
								case 2:
									ballsLeft--;
									break;
								default:
									break;
								}
								// The top score is read before saving, so a new best is measured
								// against the previous one and leads to the confirmation; any
								// other score leads to the game-over screen.
								if (ballsLeft <= 0) {
									long high = 0;
									ScoreEntry entry = scoreStore.getTopScore();
									high = entry == null ? 0 : entry.score;
									scoreStore.saveScore( score);
									if (score > high) {
										gameOverPending = true;
										PinballActivity.instance.handler.post( new StartMusicTask(this));
									} else {
										scene.restartAnimation();
										ballLost = true;
									}
								} else {
									// With balls left, table 0 puts the ball back on the plunger.
									// Other tables return to table 0; a ball from table 1
									// re-enters at (159, 69) with its current velocity.
									if ( currentTable == 0) {
										activeBody.phase = BodyPhase.INIT;
										activeBody.body.setTransform( currentBoard.launchPosition, 0f);
										activeBody.body.getFixtureList().get( 0).setFilterData( getFilter( 0));
										activeBody.updateFromBody();
										activeBody.dirty = true;
										activeBody.body.setActive( true);
										effects[0].setAction( 0);
									} else {
										if ( currentTable == 1) {
											savedBall.reset();
											savedBall.index = 0;
											savedBall.position.set( PhysicsWorld.toMeters( 159), PhysicsWorld.toWorldY( 69));
											savedBall.velocity.set( activeBody.body.getLinearVelocity());
										}
										startGame( 0, false, currentTable == 1);
									}
								}
								flickSoundPlayed = false;
								audio.play( 4, false);
							}
						}
							break;
						default:
							break;
						}
					}
				}
				// Four minutes without touch input call pause() while the table is not paused.
				if ( System.currentTimeMillis() - lastInputTime > MAX_IDLE && !paused) {
					pause();
				}
				break;
			case HISCORES:
				handleHiscoreState( state);
				drawLayers |= DRAW_SCOREBOARD;
				break;
			case OPTION_SCREEN:
				handleOptionsState( state);
				break;
			case HELP:
				handleHelpState( state);
				break;
			case CREDITS:
				drawLayers |= DRAW_CREDITS;
				scene.handleButtons( regions[0], false);
				scene.updateButtons();
				break;
			default:
				Log.w( TAG, "state:[" + state + "] not handled!!!!!!!!!!!!!!!");
				break;
			}
			// The back key is handled only on a frame that keeps its state and after the deadline;
			// a press during the 500 ms entry window is dropped.
			if ( pendingInput && !dirty) {
				if ( System.currentTimeMillis() > deadline) {
					switch (state) {
					case TITLE:
						showExitPopup = !showExitPopup;
						if ( showExitPopup) {
							scene.resetScroll();
							scene.restartAnimation();
						}
						break;
					case RUNNING:
						if (!paused) {
							pause();
						}
						break;
					case HISCORES + 1:
						// Back from high scores opened on the paused menu returns to the paused
						// table, as bottom button 0 does.
						if ( launchPending) {
							audio.stop( 0);
							dirty = true;
							reloadRequested = true;
							paused = true;
							repaintNeeded = true;
							launchPending = false;
						} else {
							continueGame();
						}
						break;
					case OPTION_SCREEN + 1:
						// Back from options opened on the paused menu returns to the paused table
						// with music stopped; otherwise it goes through continueGame.
						if ( extraBall) {
							paused = true;
							repaintNeeded = true;
							dirty = true;
							audio.stop( 0);
							pushState( OPTION_SCREEN + 2);
						} else {
							continueGame();
						}
						break;
					case HELP + 1:
						continueGame();
						break;
					case CREDITS:
						dirty = true;
						break;
					default:
						break;
					}
				}
				pendingInput = false;
			}
			if ( showExitPopup) {
				drawLayers |= DRAW_EXIT_POPUP;
			}
			// Queued tasks run here on the frame loop, so they see the state after this frame's
			// handling and may push states themselves.
			synchronized ( pendingTasks) {
				while (pendingTasks.size() > 0) {
					Runnable task = (Runnable) pendingTasks.remove(0);
					task.run();
				}
			}
			// With no push and no dirty this frame, the same state runs again on the next frame.
			if ( !dirty) {
				pushState(state);
			}
			// A restore request reuses savedLayers only when this frame set no layer of its own.
			if ( restoreLayers) {
				restoreLayers = false;
				if ( drawLayers == 0) {
					drawLayers = savedLayers;
				}
			}
		}
	}

	/**
	 * Global types 1, 2, 3, 5, 7, 12, 25 and 27 are reported as sensors.
	 */
	@Override
	public final boolean isSensorType(int globalType) {
		return globalType == 1
				|| globalType == 2
				|| globalType == 3
				|| globalType == 5
				|| globalType == 12
				|| globalType == 7
				|| globalType == 25
				|| globalType == 27;
	}

	/**
	 * Gives kind k a category and mask of 1 << k, so kind 0 gets 1 and kind 1 gets 2. The shared
	 * filter is returned, so each call overwrites the previous result.
	 */
	public final Filter getFilter(int kind) {
		filter.categoryBits = (short) (1 << kind);
		filter.maskBits = filter.categoryBits;
		return filter;
	}

	public final void requestLayerRestore() {
		restoreLayers = true;
	}

	/**
	 * Leaves help or options through their teardown step; from any other state it returns to the
	 * title. Music 0 is restarted if it has stopped.
	 */
	public final void continueGame() {
		switch ( state) {
		case OPTION_SCREEN + 1:
			pushState( OPTION_SCREEN + 2);
			break;
		case HELP + 1:
			pushState( HELP + 2);
			break;
		default:
			clearStateStack();
			pushState( TITLE);
			break;
		}
		if ( !audio.isPlaying( 0)) {
			audio.play( 0, true);
		}
	}

	public final double getScore() {
		return score;
	}

	public final ShapeData getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * Reports the fixed logical height; getRawScreenHeight keeps the device height from GameScene.
	 */
	@Override
	public final int getScreenHeight() {
		return 480;
	}

	public final int getRawScreenHeight() {
		return super.getScreenHeight();
	}

	public final int getVerticalOffset() {
		// Half the spare height, so the logical screen is centred; on a 432-pixel screen it is
		// -24.
		return ( getRawScreenHeight() - getScreenHeight()) / 2;
	}

	/**
	 * Opens high scores over the title unless they are already running; music 0 starts if it has
	 * stopped.
	 */
	public final void restartGame() {
		if ( !audio.isPlaying( 0)) {
			audio.play( 0, true);
		}
		if ( state != HISCORES + 1) {
			clearStateStack();
			pushState( TITLE);
			pushState( HISCORES);
		}
	}

	/**
	 * A new screen starts with no touch left over from the one before.
	 */
	private void onStateChanged() {
		resetRegions();
	}

	/**
	 * Called by GameView's render loop when a frame throws; opens the crash report screen.
	 */
	public static final class CrashReporter {
		public static void report() {
			Intent intent = new Intent(PinballActivity.instance, MailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PinballActivity.instance.startActivity(intent);
		}
	}

}
