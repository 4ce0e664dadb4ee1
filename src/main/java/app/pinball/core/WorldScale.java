/*
 * Loads physics tuning values once, when the class is first initialized. The static block asks
 * lookup for each key and uses a built-in default when the key is absent. lookup fills a
 * key-to-entry table from the asset config/p.config on first use. The context is copied from
 * ContextHolder at that moment, so ContextHolder.setContext must run before any field here is
 * first read.
 */
package app.pinball.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class WorldScale {
	public static final float maxFwRollSpeed;
	public static final float gravity;
	public static final float minDrawVelocity;
	public static final float flipperRestitution;
	private static float stepDuration;
	private static int stepTimes;
	private static Context context;
	private static Hashtable cache;

	private static float readFloat(String key, float defaultValue) {
		// Only a missing key falls back to defaultValue. A value that is not a number makes
		// Float.parseFloat throw.
		return lookup(key) != null ? Float.parseFloat(lookup(key)) : defaultValue;
	}

	// Loads the "key=value" lines of the asset config on first use; "[...]" starts a section, "#" a comment.
	private static String lookup(String key) {
		String value = null;

		// The file is parsed whenever the table is empty, so a config that gave no entries or
		// failed to open is read again on each lookup.
		if (WorldScale.cache.size() == 0) {
			AssetManager assetMgr = WorldScale.context.getAssets();
			try {
				// The file is decoded as GB2312. Any error is printed, and the entries parsed
				// before it are kept.
				InputStreamReader reader = new InputStreamReader(assetMgr.open("config/p.config"), "GB2312");
				BufferedReader br = new BufferedReader(reader);
				String line;
				String currentSection = null;

				while ((line = br.readLine()) != null) {
					line = line.trim();
					int length = line.length();
					if (length == 0) {
						continue;
					}
					char firstCh = line.charAt(0);
					switch (firstCh) {
					case '[':
						// Takes the last character to be the closing ']'. Sections are recorded,
						// but entries are cached by key alone, so a key repeated later replaces
						// the earlier one.
						currentSection = line.substring(1, (length - 1));
						break;

					case '#':
						break;

					default:
						// Removes every space, including those inside values, so "A = 1 2" gives
						// key "A" and value "12".
						line = stripSpaces(line);
						length = line.length();
						ConfigEntry entry = new ConfigEntry();
						entry.section = currentSection;
						int equalPos;

						for (equalPos = 0; equalPos < length; equalPos++) {
							if (line.charAt(equalPos) == '=') {
								entry.key = line.substring(0, equalPos);
								break;
							}
						}

						equalPos++;
						entry.value = line.substring(equalPos, length);
						WorldScale.cache.put(entry.key, entry);
					}
				}

				br.close();
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (WorldScale.cache.get(key) != null) {
			value = ((ConfigEntry) WorldScale.cache.get(key)).value;
		}

		return value;
	}

	public static void clear() {
		new WorldScale();
		WorldScale.cache = null;
	}

	private static String stripSpaces(String input) {
		int length = input.length();
		String output = input;

		for (int i = 0; i < length; ++i) {
			char ch = output.charAt(i);

			if (ch == ' ') {
				output = output.substring(0, i) + output.substring((i + 1), output.length());
				--i;
				--length;
			}
		}
		return output;
	}

	static {
		cache = new Hashtable();
		context = ContextHolder.context;

		maxFwRollSpeed = readFloat("MAX_FW_ROLL_SPEED", 30.0F);
		gravity = readFloat("GRAVITY", 2.2F);
		minDrawVelocity = readFloat("MIN_DRAW_VELOCITY", 4.0F);
		flipperRestitution = readFloat("FLIPPER_RESTITUTION", 0.7F);

		stepDuration = readFloat("STEP_DURATION", 50.0F);
		stepTimes = WorldScale.lookup("STEP_TIMES") == null ? 4 : Integer.parseInt(lookup("STEP_TIMES"));
	};
}
