package net.brironix.app.pinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import net.brironix.app.pinball.amazon.free.PinballLite;

/**
 * Job 12: the lite start asks for an ad and the banner shows; AdHandler 3 hides it, 2 shows it, and
 * it keeps showing frame after frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp")
public class AdBannerTest {

	@Test
	public void liteStartShowsBannerAndMessagesHideAndShowIt() {
		// setup() runs create, start and resume. Idling the main looper lets the posted work run
		// before the asserts.
		PinballActivity activity = Robolectric.buildActivity(PinballLite.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isLite);
		assertEquals("the placeholder banner", 1, activity.adView.getChildCount());
		assertTrue("banner on screen", activity.adView.isShown() && activity.adView.getHeight() > 0);

		// Messages are handled only when the looper is idled, so each send is followed by
		// idleMainLooper.
		activity.handler.sendEmptyMessage(3);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, activity.adView.getVisibility());

		activity.handler.sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.adView.getVisibility());

		// from its fortieth frame on the view draws the banner from its copy, still on its canvas
		for (int frame = 1; frame <= 42; frame++) {
			Bitmap shot = Bitmap.createBitmap(activity.adView.getWidth(), activity.adView.getHeight(), Bitmap.Config.ARGB_8888);
			activity.adView.draw(new Canvas(shot));
			// Blue above 0xB0 at (4, 4) counts as banner. The 42 frames run past the fortieth, so
			// frames drawn from the copy are checked too.
			assertTrue("banner in frame " + frame, Color.blue(shot.getPixel(4, 4)) > 0xB0);
		}
	}
}
