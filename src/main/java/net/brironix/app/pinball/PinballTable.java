package net.brironix.app.pinball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import net.brironix.app.pinball.free.engine.BitmapHelper;
import net.brironix.app.pinball.free.engine.TouchState;
import app.pinball.core.AnimatedSprite;
import app.pinball.core.BumperListener;

/**
 * The game's menus in the 320x480 scene space: the title menu, the "are you sure" exit popup,
 * the in-game menu, the game-over popup, the score line and the two bottom buttons (play, menu).
 */
public final class PinballTable implements BumperListener {
	/** Title rows top to bottom: play, hiscores, help, options, as handleStateChange actions. */
	private static final int[] TITLE_ACTIONS = { 1, 0, 2, 3 };
	/** Rows in the images: top of the first row, row height, side inset (mainmenu, ingamemenu). */
	private static final int[] TITLE_ROWS = { 170, 60, 60 };
	/**
	 * Rows of the in-game menu image, menuBitmaps[28].
	 */
	private static final int[] MENU_ROWS = { 43, 50, 20 };
	/**
	 * Centre y of the popup frame at rest; HEADING_Y is the centre of its heading.
	 */
	private static final int POPUP_Y = 250;
	private static final int HEADING_Y = 215;
	/** Popup buttons, left and right, over the areas PinballGame also uses (52..132, 152..272). */
	private static final int[][] POPUP_BUTTONS = { { 92, 298 }, { 212, 298 } };
	/** Frames the popup heading takes to zoom in. */
	private static final int ZOOM_FRAMES = 6;

	private PinballGame game;

	/** The bottom buttons: [0] play, [1] menu; mode 1, their listener is the game. */
	public AnimatedSprite[] bottomButtons = new AnimatedSprite[2];
	/** Exit popup: yes, no; index holds the game's action. */
	private AnimatedSprite[] exitButtons = new AnimatedSprite[2];
	/** Game-over popup: play again, menu. */
	private AnimatedSprite[] gameOverButtons = new AnimatedSprite[2];

	/**
	 * Title row 0..3 that the pointer is drawn beside.
	 */
	private int selected = 0;
	/**
	 * Frame counter for the pointer blink and the popup zoom; restartAnimation sets it back to 0.
	 */
	private int tick = 0;
	/** How far below its place a popup still is; it slides up to 0. */
	private int scroll = 0;

	private RectF row = new RectF();
	private Rect src = new Rect();
	private Rect dst = new Rect();

	public PinballTable(PinballGame game) {
		this.game = game;
	}

	/** Builds the buttons once the menu and popup images are loaded. */
	public final void load() {
		Bitmap[] menu = PinballBitmaps.menuBitmaps;
		Bitmap[] pop = PinballBitmaps.popupBitmaps;
		// Button centres sit 8 px above the bottom of the visible screen, e.g. raw height 480,
		// offset 0 and a 40 px button give y = 452.
		int y = game.getRawScreenHeight() - game.getVerticalOffset() - 8 - menu[5].getHeight() / 2;
		bottomButtons[0] = new AnimatedSprite(menu[11], menu[5], 80, y);
		bottomButtons[1] = new AnimatedSprite(menu[12], menu[7], 240, y);
		// Both popups use the same button positions; only one of them is shown at a time.
		for (int i = 0; i < 2; i++) {
			bottomButtons[i].mode = 1;
			bottomButtons[i].setListener(game);
			exitButtons[i] = new AnimatedSprite(pop[i == 0 ? 2 : 6], pop[i == 0 ? 1 : 5],
					POPUP_BUTTONS[i][0], POPUP_BUTTONS[i][1]);
			gameOverButtons[i] = new AnimatedSprite(pop[i == 0 ? 2 : 6], pop[i == 0 ? 1 : 5],
					POPUP_BUTTONS[i][0], POPUP_BUTTONS[i][1]);
			exitButtons[i].index = i;
			// Game-over actions are 2 and 3, so handleAction can tell them from exit's 0 and 1.
			gameOverButtons[i].index = 2 + i;
			exitButtons[i].setListener(this);
			gameOverButtons[i].setListener(this);
		}
	}

	/** The popup buttons call back here: index is the action. */
	@Override
	public final void onExpired(AnimatedSprite sprite) {
		game.handleAction(sprite.index);
	}

	/** Row i of a menu image centred on (160, 240), rows given as {first top, height, inset}. */
	private RectF rowOf(Bitmap bmp, int[] rows, int i) {
		// Example: a 200x300 image with TITLE_ROWS gives left 60 and a row 0 top of 240 - 150 +
		// 170 = 260, so row 0 spans x 120..200 and y 260..320. The RectF is shared and valid only
		// until the next call.
		float left = 160 - bmp.getWidth() / 2f;
		float top = 240 - bmp.getHeight() / 2f + rows[0] + i * rows[1];
		row.set(left + rows[2], top, left + bmp.getWidth() - rows[2], top + rows[1]);
		return row;
	}

	// title

	public final void drawTitle(Canvas c) {
		Bitmap menu = PinballBitmaps.menuBitmaps[0];
		BitmapHelper.drawCentered(c, PinballBitmaps.getBackgroundBitmap(), 160, 240);
		BitmapHelper.drawCentered(c, menu, 160, 240);
		// the pointer blinks beside the chosen row
		Bitmap pointer = PinballBitmaps.menuBitmaps[(tick / 5) % 2 == 0 ? 26 : 27];
		RectF r = rowOf(menu, TITLE_ROWS, selected);
		BitmapHelper.drawCentered(c, pointer, r.left - pointer.getWidth() / 2 - 4, r.centerY());
	}

	/** A finger on a row chooses it; lifting it there opens that screen. */
	public final void handleTitleTouch(TouchState touch) {
		Bitmap menu = PinballBitmaps.menuBitmaps[0];
		for (int i = 0; i < TITLE_ACTIONS.length; i++) {
			RectF r = rowOf(menu, TITLE_ROWS, i);
			// A release on a row ends the loop at once, so only that row's screen opens.
			if (touch.isReleasedIn(r)) {
				selected = i;
				game.audio.play(1, false);
				game.handleStateChange(TITLE_ACTIONS[i]);
				break;
			}
			if (touch.isTouchIn(r)) {
				selected = i;
			}
		}
	}

	public final void updateTitle() {
		tick++;
	}

	// popups

	/** The next popup slides up from below the screen. */
	public final void resetScroll() {
		// 480 starts the popup one full scene height below its place.
		scroll = 480;
	}

	/** The next popup's heading zooms in again and its buttons start unlit. */
	public final void restartAnimation() {
		tick = 0;
		AnimatedSprite.stopAll(exitButtons);
		AnimatedSprite.stopAll(gameOverButtons);
	}

	private void drawPopup(Canvas c, Bitmap heading, AnimatedSprite[] buttons, Bitmap left, Bitmap right) {
		Bitmap[] pop = PinballBitmaps.popupBitmaps;
		BitmapHelper.drawCentered(c, pop[3], 160, POPUP_Y + scroll);
		// Scale runs 1/6, 2/6, ... 6/6 over the first six frames and then stays at 1.
		float s = tick < ZOOM_FRAMES ? (tick + 1) / (float) ZOOM_FRAMES : 1f;
		src.set(0, 0, heading.getWidth(), heading.getHeight());
		dst.set(0, 0, (int) (src.width() * s), (int) (src.height() * s));
		dst.offsetTo(160 - dst.width() / 2, HEADING_Y + scroll - dst.height() / 2);
		c.drawBitmap(heading, src, dst, BitmapHelper.paint);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].draw(c);
			BitmapHelper.drawCentered(c, i == 0 ? left : right, buttons[i].x, buttons[i].y);
		}
	}

	private void handlePopupTouch(TouchState touch, AnimatedSprite[] buttons) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].handleTouch(touch)) {
				// The left button plays sound 1, the right sound 2.
				game.audio.play(i == 0 ? 1 : 2, false);
			}
		}
	}

	private void updatePopup(AnimatedSprite[] buttons) {
		tick++;
		// Integer halving goes 480, 240, 120, 60, 30, 15, 7, 3, 1, 0, so the popup rests after 9
		// frames.
		scroll /= 2;
		for (int i = 0; i < buttons.length; i++) {
			// The buttons move with the frame, so their touch areas slide with it.
			buttons[i].y = POPUP_BUTTONS[i][1] + scroll;
		}
		AnimatedSprite.updateAll(buttons);
	}

	/** The exit popup: yes leaves the game, no closes the popup. */
	public final void drawExitPopup(Canvas c) {
		Bitmap[] pop = PinballBitmaps.popupBitmaps;
		drawPopup(c, pop[0], exitButtons, pop[7], pop[4]);
	}

	public final void handleExitPopupTouch(TouchState touch) {
		handlePopupTouch(touch, exitButtons);
	}

	public final void updateExitPopup() {
		updatePopup(exitButtons);
	}

	/** The game-over popup: play again, or back to the title menu. */
	public final void drawGameOver(Canvas c) {
		Bitmap[] pop = PinballBitmaps.popupBitmaps;
		drawPopup(c, pop[8], gameOverButtons, pop[10], pop[9]);
	}

	public final void handleGameOverTouch(TouchState touch) {
		handlePopupTouch(touch, gameOverButtons);
	}

	public final void updateGameOver() {
		updatePopup(gameOverButtons);
	}

	// in-game menu

	public final void drawMenu(Canvas c) {
		BitmapHelper.drawCentered(c, PinballBitmaps.menuBitmaps[28], 160, 240);
	}

	/**
	 * Returns the row lifted on: 0 resume, 1 quit to the title, 2 hiscores, 3 options; -1 for
	 * none.
	 */
	public final int handleMenuTouch(TouchState touch) {
		// Four rows: resume, quit, hiscores, options.
		for (int i = 0; i < 4; i++) {
			if (touch.isReleasedIn(rowOf(PinballBitmaps.menuBitmaps[28], MENU_ROWS, i))) {
				game.audio.play(1, false);
				return i;
			}
		}
		return -1;
	}

	// score line and bottom buttons

	/** The "score" label and the score's digits from the ten-cell num strip, tops at y. */
	public final void drawScore(Canvas c, long score, int y) {
		Bitmap label = PinballBitmaps.menuBitmaps[2];
		Bitmap num = PinballBitmaps.menuBitmaps[1];
		c.drawBitmap(label, 10, y, BitmapHelper.paint);
		String digits = String.valueOf(score);
		// The strip holds ten equal cells, and digit d takes cell d, e.g. w = 12 puts digit 3 at x
		// 36..48.
		int w = num.getWidth() / 10;
		int x = 10 + label.getWidth() + 6;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			src.set(d * w, 0, (d + 1) * w, num.getHeight());
			dst.set(x + i * w, y, x + (i + 1) * w, y + num.getHeight());
			c.drawBitmap(num, src, dst, BitmapHelper.paint);
		}
	}

	/** withPlay false: only the menu button is there. */
	public final void handleButtons(TouchState touch, boolean withPlay) {
		// Without play, index 0 is skipped, so only the menu button reacts.
		for (int i = withPlay ? 0 : 1; i < bottomButtons.length; i++) {
			if (bottomButtons[i].handleTouch(touch)) {
				game.audio.play(i == 0 ? 1 : 2, false);
			}
		}
	}

	public final void updateButtons() {
		AnimatedSprite.updateAll(bottomButtons);
	}

	public final void drawButtons(Canvas c, boolean withPlay) {
		for (int i = withPlay ? 0 : 1; i < bottomButtons.length; i++) {
			bottomButtons[i].draw(c);
		}
	}
}
