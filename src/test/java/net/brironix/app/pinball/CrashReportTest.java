/*
 * Checks the crash report screen two ways. Started directly, MailActivity shows three status
 * toasts, keeps the last one in its sendingMsg view, clears the device records and kills the
 * process on back. Run through Host, the lite app reaches that screen once a frame's canvas lock
 * throws.
 */
package net.brironix.app.pinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import net.brironix.app.pinball.amazon.free.PinballLite;
import net.brironix.app.pinball.free.R;
import net.brironix.app.pinball.harness.Host;
import net.brironix.app.pinball.harness.HostSurfaceView;
import net.brironix.app.util.mail.DeviceInfo;
import net.brironix.app.util.mail.MailActivity;

/** Job 11: the crash report screen's status lines, and a crashing frame opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp", shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReportTest {

	static final String PREPARING = "准备发送测试结果...";
	static final String SENDING = "正在发送测试结果...\n请耐心等候, 请确保您的手机能够上网\n收件箱:"
			+ "receiver.one@mail.example,receiver.two@mail.example";
	static final String FAILED = "测试结果发送失败! 按返回键退出";

	@Test
	public void statusLinesThenBackEndsTheProcess() {
		MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// showedToast only checks that each text appeared at some point.
		assertTrue(ShadowToast.showedToast(PREPARING));
		assertTrue(ShadowToast.showedToast(SENDING));
		assertTrue(ShadowToast.showedToast(FAILED));
		// Exactly three toasts in all, so no further status line was shown.
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
		assertEquals(FAILED, ((TextView) activity.findViewById(R.id.sendingMsg)).getText().toString());
		assertEquals("records cleared", 0, DeviceInfo.getCount());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Robolectric records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void crashingFrameOpensMailActivity() throws Exception {
		Host host = new Host(System.out);
		host.installDevice();
		host.setPrintSounds(false);
		host.start(PinballLite.class);
		try {
			PinballGame game = PinballActivity.getGame();
			// More than two posted frames shows the game loop is drawing before the failure is
			// injected.
			assertTrue(host.waitFor(() -> host.getHolder().getPostedFrames() > 2, 10000));
			// Lets the loader thread finish first, so that it does not outlive the test.
			host.waitFor(() -> game.loaded, 60000);
			// The next frame's lockCanvas throws inside GameView.run.
			host.getHolder().failNextLock("surface lost");
			assertTrue(host.waitFor(() -> host.getActivity() instanceof MailActivity, 5000));
			// Gives the new activity time to reach its final status line before the view is read.
			host.waitMs(100);
			assertEquals(FAILED, ((TextView) host.getActivity().findViewById(R.id.sendingMsg)).getText().toString());
		} finally {
			// Stopped in finally so that a failed wait does not leave the harness and its threads
			// running.
			host.stop();
		}
	}
}
