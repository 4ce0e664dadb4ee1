/*
 * Holds the game's bitmaps in static arrays, each filled by BitmapHelper from a parallel array of
 * raw resource ids, plus fixed tables indexed by level. Callers load a group before drawing it and
 * recycle or release it to free memory: options and help reload into their kept arrays, loading
 * bitmaps reload only after their array is dropped, and the background and highscore getters
 * reload whenever the bitmap is missing or recycled. The static initializer runs on first use of
 * the class and builds aboutText from the activity's version name.
 */
package net.brironix.app.pinball;

import android.graphics.Bitmap;

import net.brironix.app.pinball.behavior.GravityWell;
import net.brironix.app.pinball.behavior.MagnetZone;
import net.brironix.app.pinball.behavior.Table;
import net.brironix.app.pinball.free.R;
import net.brironix.app.pinball.free.engine.BitmapHelper;

public final class PinballBitmaps {
	private static final int[] loadingResIds = new int[] { R.raw.loading_1,
			R.raw.loading_2 };
	private static final int[] ballResIds = new int[] { R.raw.ball };
	/**
	 * Order matters: loadMenuBitmaps stores the bitmap for menuResIds[i] at menuBitmaps[i] and
	 * reads its config from frameInfo[i], so the 29 ids here and the 29 rows of frameInfo must
	 * stay aligned; an id added without a row throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] menuResIds = new int[] { R.raw.mainmenu,
			R.raw.num, R.raw.score, R.raw.hiscore_num, R.raw.local,
			R.raw.play, R.raw.worldwide, R.raw.menu, R.raw.hi1, R.raw.hi2,
			R.raw.hi3, R.raw.play_light, R.raw.menu_light,
			R.raw.worldwide_light, R.raw.back, R.raw.back_light,
			R.raw.local_light, R.raw.me, R.raw.me_light, R.raw.next,
			R.raw.next_light, R.raw.numb, R.raw.o, R.raw.o_light,
			R.raw.back_unable, R.raw.next_unable, R.raw.point_1,
			R.raw.point_2, R.raw.ingamemenu };
	// Second column: 1 means the menu bitmap is loaded as ARGB_4444
	private static final int[][] frameInfo = new int[][] { new int[] { 0, 0 },
			new int[] { 1, 0 }, new int[] { 2, 1 }, new int[] { 3, 1 },
			new int[] { 4, 1 }, new int[] { 5, 0 }, new int[] { 6, 1 },
			new int[] { 7, 0 }, new int[] { 8, 1 }, new int[] { 9, 1 },
			new int[] { 10, 1 }, new int[] { 11, 0 }, new int[] { 12, 0 },
			new int[] { 13, 1 }, new int[] { 14, 1 }, new int[] { 15, 1 },
			new int[] { 16, 1 }, new int[] { 17, 1 }, new int[] { 18, 1 },
			new int[] { 19, 1 }, new int[] { 20, 1 }, new int[] { 21, 0 },
			new int[] { 22, 1 }, new int[] { 23, 1 }, new int[] { 24, 1 },
			new int[] { 25, 1 }, new int[] { 26, 0 }, new int[] { 27, 1 },
			new int[] { 28, 1 } };
	/**
	 * Loaded with ARGB_4444 into an array that outlives recycleOptionsBitmaps, so options can be
	 * freed and reloaded in place.
	 */
	private static final int[] optionsResIds = new int[] { R.raw.but,
			R.raw.but_light, R.raw.credits, R.raw.credits_light,
			R.raw.options_title, R.raw.sound, R.raw.sound_light,
			R.raw.soundoff, R.raw.soundoff_light, R.raw.ui_bg, R.raw.cre,
			R.raw.vibration, R.raw.vibration_light, R.raw.vibrationoff,
			R.raw.vibrationoff_light };
	/**
	 * Also lists ui_bg, which is loaded again into its own slot here, separately from
	 * optionsBitmaps.
	 */
	private static final int[] helpResIds = new int[] { R.raw.help_title,
			R.raw.help_word, R.raw.ui_bg };
	/**
	 * Position 9 is the plunger read by getPlungerBitmap for level 0; reordering this list changes
	 * what that method returns.
	 */
	private static final int[] levelOneResIds = new int[] { R.raw.level1_a,
			R.raw.level1_a_light, R.raw.level1_b, R.raw.level1_b_light,
			R.raw.level1_bg, R.raw.level1_c, R.raw.level1_d, R.raw.level1_e,
			R.raw.level1_flipper, R.raw.level1_plunger, R.raw.level1_add,
			R.raw.b2000, R.raw.b5000, R.raw.bdouble, R.raw.level1_t_left,
			R.raw.level1_t_left_light, R.raw.level1_t_right,
			R.raw.level1_t_right_light, R.raw.level1_f_foot };
	/**
	 * getPlungerBitmap reads position 10 for level 1; lv2_plunger also sits at position 18 as a
	 * separate bitmap.
	 */
	private static final int[] levelTwoResIds = new int[] { R.raw.lv2_bg,
			R.raw.smallpin, R.raw.lvl2_lt, R.raw.lvl2_lt_light,
			R.raw.lvl2_small, R.raw.lvl2_small_light, R.raw.lv2_fg,
			R.raw.lv2_jg_1, R.raw.lv2_jg_2, R.raw.lv2_jg_3,
			R.raw.lv2_plunger, R.raw.lv2_rail_l2, R.raw.lv2_rail_l3,
			R.raw.lvl2_left_t, R.raw.lvl2_left_t_light, R.raw.lvl2_right_t,
			R.raw.lvl2_right_t_light, R.raw.lvl2_left_tai, R.raw.lv2_plunger };
	/**
	 * Position 9 is the plunger read by getPlungerBitmap for level 2.
	 */
	private static final int[] levelThreeResIds = new int[] { R.raw.lv3_bg,
			R.raw.lv3_boat_dot, R.raw.lv3_bridge, R.raw.lv3_bridge_shield,
			R.raw.lv3_dot_on_b, R.raw.lv3_dot_on_b_light, R.raw.lv3_dot_u_bridge,
			R.raw.lv3_left_t, R.raw.lv3_left_t_light, R.raw.lv3_plunger,
			R.raw.lv3_right_t, R.raw.lv3_right_t_light, R.raw.lv3_unr,
			R.raw.lv3_unr_dot, R.raw.lv3_unr_dot_light, R.raw.lv3_dot_u_bridge_light,
			R.raw.lv3_boat_dot_light, R.raw.xuanwo_fg };
	private static final int[] popupResIds = new int[] { R.raw.pop_are_you_sure,
			R.raw.pop_blue_bg, R.raw.pop_blue_bg_light, R.raw.pop_content_bg,
			R.raw.pop_no, R.raw.pop_red_bg, R.raw.pop_red_bg_light,
			R.raw.pop_yes, R.raw.pop_game_over, R.raw.pop_menu, R.raw.pop_play };
	/**
	 * Indexed by level number, matching the cases of getPlungerBitmap and the rows of levelSizes.
	 */
	public static final String[] levelFiles = new String[] { "scenes/level1.bin", "scenes/level2.bin", "scenes/level3.bin" };
	public static final Class<?>[] controllerClasses = new Class<?>[] { Table.class,
			GravityWell.class, MagnetZone.class };
	/**
	 * Loaded lazily by getBackgroundBitmap; recycling leaves the reference in place, and the
	 * getter treats a recycled bitmap like a missing one.
	 */
	private static Bitmap backgroundBitmap = null;
    private static Bitmap highscoreBitmap = null;
    public static Bitmap[] ballBitmaps = null;
	public static Bitmap[] levelOneBitmaps = null;
	public static Bitmap[] levelTwoBitmaps = null;
	public static Bitmap[] levelThreeBitmaps = null;
	public static Bitmap[] menuBitmaps = null;
	public static Bitmap[] optionsBitmaps = null;
	public static Bitmap[] helpBitmaps = null;
	public static Bitmap[] loadingBitmaps = null;
	public static Bitmap[] popupBitmaps = null;
	public static final int[][] hotspotRects = new int[][] {
			new int[] { 5, 6, 10, 11 }, new int[] { 14, 3, 25, 14 },
			new int[] { 30, 2, 42, 14 }, new int[] { 48, 4, 55, 11 },
			new int[] { 76, 2, 107, 32 }, new int[] { 111, 2, 134, 32 },
			new int[] { 145, 4, 161, 36 }, new int[] { 145, 40, 161, 73 },
			new int[] { 171, 4, 187, 36 }, new int[] { 171, 40, 187, 73 },
			new int[] { 6, 45, 24, 88 }, new int[] { 27, 43, 50, 89 },
			new int[] { 59, 39, 91, 94 }, new int[] { 100, 39, 131, 94 },
			new int[] { 15, 141, 27, 153 }, new int[] { 14, 109, 28, 123 },
			new int[] { 39, 138, 58, 156 }, new int[] { 37, 105, 60, 127 },
			new int[] { 68, 136, 91, 157 }, new int[] { 66, 102, 93, 129 },
			new int[] { 108, 108, 124, 124 }, new int[] { 111, 137, 122, 149 },
			new int[] { 40, 18, 69, 38 }, new int[] { 4, 18, 32, 38 } };
	public static final int[][] levelSizes = new int[][] {
			new int[] { 75, 234 }, new int[] { 96, 356 }, new int[] { 205, 356 } };
	private static final String versionName;
	
	public static final String aboutText;

	static {
		// Runs once when the class is first used; PinballActivity.instance must already be set, or
		// getVersionName throws a NullPointerException and class initialization fails.
		PinballActivity activity = PinballActivity.instance;
		versionName = activity.getVersionName();
		// replaceFirst takes a regular expression and substitutes only the first @VERSIONCODE; the
		// text holds exactly one.
		aboutText = ("Carnival Pinball\n"
				+ "Version @VERSIONCODE\n"
				+ "@2011 Example Studio Ltd."
				+ "\nAll rights reserved."
				+ "\n\nDeveloped and published by Example Studio Ltd."
				+ "\n\nThis game is protected by copyright and is proprietary to Example Studio Ltd. Any copying, modification, distribution or public display of this game without the written consent of Example Studio Ltd. is strictly prohibited."
				+ "\n\nSupport:\nandroid.support@studio.example").replaceFirst(
				"@VERSIONCODE", versionName);
	}

	/**
	 * Levels 0 to 2 pick from the matching level array, which loadLevelBitmaps must have filled;
	 * any other level returns null.
	 */
	public static Bitmap getPlungerBitmap(int level) {
		Bitmap result = null;
		switch (level) {
		case 0:
			result = levelOneBitmaps[9];
			break;
		case 1:
			result = levelTwoBitmaps[10];
			break;
		case 2:
			result = levelThreeBitmaps[9];
			break;
		}
		return result;
	}

	public static void loadLevelBitmaps() {
		// Each call builds fresh arrays and passes a null config, unlike the ARGB_4444 forced for
		// popups, options and help.
		ballBitmaps = new Bitmap[ballResIds.length];
		BitmapHelper.loadAll(ballBitmaps, ballResIds, null);
		levelOneBitmaps = new Bitmap[levelOneResIds.length];
		BitmapHelper.loadAll(levelOneBitmaps, levelOneResIds, null);
		levelTwoBitmaps = new Bitmap[levelTwoResIds.length];
		BitmapHelper.loadAll(levelTwoBitmaps, levelTwoResIds, null);
		levelThreeBitmaps = new Bitmap[levelThreeResIds.length];
		BitmapHelper.loadAll(levelThreeBitmaps, levelThreeResIds, null);
	}
	
	/**
	 * Skips null slots and already recycled bitmaps, so calling it twice is harmless; the array
	 * itself is kept, but a null array fails at bitmaps.length.
	 */
	private static void recycleBitmaps(Bitmap[] bitmaps) {
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
				bitmaps[i].recycle();
			}
		}
	}

	public static void loadMenuBitmaps() {
		menuBitmaps = new Bitmap[menuResIds.length];
		for (int i = 0; i < menuResIds.length; i++) {
			Bitmap.Config config = null;
			// Example: row 2 is {2, 1}, so menuResIds[2] loads as ARGB_4444; row 0 is {0, 0}, so
			// config stays null.
			if (frameInfo[i][1] == 1) {
				config = Bitmap.Config.ARGB_4444;
			}
			// BitmapHelper.load is given the slot's current value, which is null in this freshly
			// made array.
			menuBitmaps[i] = BitmapHelper.load(menuBitmaps[i], menuResIds[i],
					config);
		}
	}

	public static void loadPopupBitmaps() {
		popupBitmaps = new Bitmap[popupResIds.length];
		BitmapHelper.loadAll(popupBitmaps, popupResIds,
				Bitmap.Config.ARGB_4444);
	}

	public static void loadOptionsBitmaps() {
		// The array is made only once and reused, so after recycleOptionsBitmaps the same slots
		// are filled again.
		if (optionsBitmaps == null) {
			optionsBitmaps = new Bitmap[optionsResIds.length];
		}
		BitmapHelper.loadAll(optionsBitmaps, optionsResIds,
				Bitmap.Config.ARGB_4444);
	}

	public static void loadHelpBitmaps() {
		// Same reuse pattern as loadOptionsBitmaps, pairing with recycleHelpBitmaps.
		if (helpBitmaps == null) {
			helpBitmaps = new Bitmap[helpResIds.length];
		}
		BitmapHelper
				.loadAll(helpBitmaps, helpResIds, Bitmap.Config.ARGB_4444);
	}

	/**
	 * Must follow loadHelpBitmaps; before it, helpBitmaps is null and recycleBitmaps would throw.
	 */
	public static void recycleHelpBitmaps() {
		recycleBitmaps(helpBitmaps);
	}

	public static void recycleOptionsBitmaps() {
		recycleBitmaps(optionsBitmaps);
	}

	public static void releaseLoadingBitmaps() {
		// Unlike help and options, the array is dropped so that loadLoadingBitmaps, which loads
		// only when it finds null, will load again; System.gc then asks the runtime to reclaim the
		// memory.
		recycleBitmaps(loadingBitmaps);
		loadingBitmaps = null;
		System.gc();
	}

	public static void loadLoadingBitmaps() {
		// Does nothing while the bitmaps are loaded, so repeated calls cost nothing until
		// releaseLoadingBitmaps.
		if (loadingBitmaps == null) {
			loadingBitmaps = new Bitmap[loadingResIds.length];
			BitmapHelper.loadAll(loadingBitmaps, loadingResIds, null);
		}
	}
	
	public static Bitmap getBackgroundBitmap() {
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = BitmapHelper.load(null, R.raw.bg, Bitmap.Config.ARGB_4444);
        }
        return backgroundBitmap;
    }
    
    public static void recycleBackgroundBitmap() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
        	backgroundBitmap.recycle();
        }
    }
    
    public static Bitmap getHighscoreBitmap() {
        if (highscoreBitmap == null || highscoreBitmap.isRecycled()) {
        	// RGB_565 keeps no alpha channel, unlike the ARGB_4444 background.
        	highscoreBitmap = BitmapHelper.load(null, R.raw.hiscore_bg, Bitmap.Config.RGB_565);
        }
        return highscoreBitmap;
    }
    
    public static void recycleHighscoreBitmap() {
        if (highscoreBitmap != null && !highscoreBitmap.isRecycled()) {
        	highscoreBitmap.recycle();
        }
    }
}
