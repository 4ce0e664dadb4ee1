package net.brironix.app.pinball.harness;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start harness: runs an activity of the manifest (PinballLite unless -Dactivity names
 * another, full or simple class name) inside Robolectric with native graphics on a 320x480 screen
 * (-Dqualifiers for others, e.g. "w480dp-h800dp" or "hdpi"), and plays a script of user actions,
 * one a line, from the file -Dscript (or standard input for "-"):
 *
 * <pre>
 * tap X Y | down X Y | move X Y | up X Y | drag X1 Y1 X2 Y2 MS | key back | wait MS
 * shot FILE.png | dialog | press positive|negative|item N | type TEXT | pause | resume
 * </pre>
 *
 * Coordinates are screen pixels; lines starting with # are comments. -Ddata=DIR keeps the app's
 * data (preferences, databases) in DIR from one run to the next, as a device keeps it between two
 * starts of the app. Not part of the normal test
 * run (the class name does not end in Test, and it skips itself without -Dscript); run it through
 * {@link #main}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp", shadows = HostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

	public static void main(String[] args) {
		// A first argument overrides -Dscript; with neither, the script comes from standard input.
		if (args.length > 0) {
			System.setProperty("script", args[0]);
		}
		if (System.getProperty("script") == null) {
			System.setProperty("script", "-");
		}
		// Run through JUnit so the Robolectric runner sets up the Android environment and the
		// @Config above.
		Result result = new JUnitCore().run(StartHarness.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("harness failed: " + failure.getTrace());
		}
		// An empty first argument makes play skip itself, which JUnit counts as success, so the
		// exit code is 0.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		String script = System.getProperty("script");
		Assume.assumeTrue("no -Dscript given", script != null && !script.isEmpty());
		String qualifiers = System.getProperty("qualifiers");
		if (qualifiers != null && !qualifiers.isEmpty()) {
			// Replaces the qualifiers of @Config before the activity starts.
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		String activity = System.getProperty("activity");
		if (activity == null || activity.isEmpty()) {
			activity = Host.DEFAULT_ACTIVITY;
		}
		PrintStream out = System.out;
		Host host = new Host(out);
		host.installDevice();
		String data = System.getProperty("data");
		File dataDir = RuntimeEnvironment.getApplication().getDataDir();
		// The saved data goes in before start, so the app finds it when it starts.
		if (data != null && !data.isEmpty()) {
			copy(new File(data), dataDir);
		}
		host.start(activity);
		try (BufferedReader in = "-".equals(script)
				? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
				: Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8)) {
			String line;
			while (!host.isEnded() && (line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				out.println("> " + line);
				try {
					run(host, line);
				} catch (RuntimeException e) {
					out.println("error: " + e);
				}
			}
		} finally {
			// Stops before the data is copied back, so what the app writes on stopping is kept;
			// this runs after errors too.
			host.stop();
			if (data != null && !data.isEmpty()) {
				copy(dataDir, new File(data));
			}
		}
	}

	/** Copies the files under from to the same places under to. */
	private static void copy(File from, File to) throws IOException {
		// A data directory that does not exist yet gives a first start with no data.
		if (!from.isDirectory()) {
			return;
		}
		try (Stream<Path> files = Files.walk(from.toPath())) {
			// Files.walk lists a directory before its entries, so each directory is made before
			// the files in it. Files that exist only under to are left in place.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(file));
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Plays one line of the script. */
	static void run(Host host, String line) throws java.io.IOException {
		String[] w = line.split("\\s+");
		switch (w[0]) {
		case "tap":
			host.tap(f(w[1]), f(w[2]));
			break;
		case "down":
			host.touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
			break;
		case "move":
			host.touch(MotionEvent.ACTION_MOVE, f(w[1]), f(w[2]));
			break;
		case "up":
			host.touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
			break;
		case "drag":
			host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), Long.parseLong(w[5]));
			break;
		case "key": {
			// Any KeyEvent name, in any case: "key back" gives KEYCODE_BACK.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase());
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				throw new IllegalArgumentException("unknown key " + w[1]);
			}
			host.key(code);
			break;
		}
		case "wait":
			host.waitMs(Long.parseLong(w[1]));
			break;
		case "shot":
			// The rest of the line after the four-letter command word, so the name may hold
			// spaces.
			host.shot(new File(line.substring(4).trim()));
			break;
		case "dialog":
			host.printDialog();
			break;
		case "press":
			if ("item".equals(w[1])) {
				host.pressItem(Integer.parseInt(w[2]));
			} else {
				host.press(w[1]);
			}
			break;
		case "type":
			host.type(line.substring(4).trim());
			break;
		case "pause":
			host.pause();
			break;
		case "resume":
			host.resume();
			break;
		default:
			throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
