package net.brironix.app.pinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.brironix.app.pinball.amazon.free.PinballLite;
import net.brironix.app.pinball.harness.Host;
import net.brironix.app.pinball.harness.HostSurfaceView;

/** Job 1: PinballLite starts, shows the loading screen with its progress, then the title. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp", shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiteStartTest {

	@Test
	public void startsWithLoadingThenTitle() throws Exception {
		Host host = new Host(System.out);
		host.installDevice();
		host.setPrintSounds(false);
		host.start(PinballLite.class);
		try {
			PinballGame game = PinballActivity.getGame();
			assertNotNull(game);
			// the loader thread, which the game's first frame starts, opens the score store before
			// it loads anything: it waits here while the loading screen is looked at
			synchronized (game.scoreStore) {
				assertTrue("loading frames", host.waitFor(() -> game.loadProgress > 0 && host.getHolder().getPostedFrames() > 2, 10000));
				// A high byte of 0x00 is the loading screen, whatever the low byte holds.
				assertEquals("LOADING", 0x0000, state(game) & 0xFF00);
				// More than one colour means more than a flat fill was drawn.
				assertTrue("the loading screen is drawn", colours(host.getLastFrame()) > 1);
			}
			// 0x0100 is the title. Loading the shipped data may take up to a minute.
			assertTrue("title screen", host.waitFor(() -> game.loaded && state(game) == 0x0100, 60000));
		} finally {
			host.stop();
		}
	}

	/**
	 * Reads the private state field; the other UI tests use it too.
	 */
	public static int state(PinballGame game) {
		try {
			Field field = PinballGame.class.getDeclaredField("state");
			field.setAccessible(true);
			return field.getInt(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** How many colours a coarse grid of the frame shows (capped at 3). */
	static int colours(Bitmap frame) {
		// Samples every fourth pixel in each direction.
		int first = frame.getPixel(0, 0);
		int count = 1;
		for (int y = 0; y < frame.getHeight(); y += 4) {
			for (int x = 0; x < frame.getWidth(); x += 4) {
				if (frame.getPixel(x, y) != first) {
					count = 2;
					// A third colour is one unlike both the top-left and bottom-left pixels. If
					// those two match, any differing pixel returns 3.
					if (frame.getPixel(x, y) != frame.getPixel(0, frame.getHeight() - 1)) {
						return 3;
					}
				}
			}
		}
		return count;
	}
}
