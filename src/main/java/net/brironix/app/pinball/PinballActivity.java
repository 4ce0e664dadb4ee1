package net.brironix.app.pinball;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.admob.android.ads.MyAdView;

import app.pinball.core.ContextHolder;
import net.brironix.app.pinball.free.R;
import net.brironix.app.pinball.hiscore.HiscoreDialogs;

/**
 * The game's activity: one PinballGame drawn by the GameView of its layout, an ad banner over
 * it in the lite build, and the hiscore dialogs.
 */
public class PinballActivity extends Activity {

	/**
	 * BitmapHelper.load reads resources through this, so it must be set before any image is
	 * loaded.
	 */
	public static PinballActivity instance = null;

	/**
	 * Static and replaced on every onCreate, so getGame() returns the game of the newest activity.
	 */
	private static PinballGame game = null;

	protected boolean isLite = false;

	/** An AdHandler: 2 shows the banner, 3 hides it, 5 asks for an ad. */
	public Handler handler = null;

	public MyAdView adView = null;

	public HiscoreDialogs dialogs = null;

	public static PinballGame getGame() {
		return game;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// WorldScale reads this context when it is first used.
		ContextHolder.setContext(this);
		handler = new AdHandler(this);
		dialogs = new HiscoreDialogs(this);
		// The GameView of the layout takes the game when it is built.
		game = new PinballGame();
		setContentView(R.layout.main);
		adView = (MyAdView) findViewById(R.id.ad_view);
		// Only the lite build asks AdHandler for an ad (message 5).
		if (isLite) {
			handler.sendEmptyMessage(5);
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package info cannot be found.
			return "";
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return dialogs.createDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the game handles are consumed; the rest get the default handling, such as back
		// finishing the activity.
		if (game.handleKey(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sounds pause with the activity and come back in onResume.
		game.audio.pauseAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		game.audio.resumeAll();
	}
}
