/*
 * Logs debug messages under tag CK_SDK, prefixed by the caller class's simple name and current
 * thread id.
 */
package net.selrarel.licensing;

import android.util.Log;

/**
 * Only for debug;
 */
final class DebugLog {

	private static boolean verbose = true;
	private static boolean debug = true;
	/**
	 * These copy verbose once, at class initialization.
	 */
	private static boolean info = verbose;
	private static boolean warning = verbose;
	private static boolean error = verbose;

	private DebugLog() {
	}

	public static final void log(final String theValue, final Class theClass) {
		if (DebugLog.debug) {
			final String sourceStr = theClass.getSimpleName() + " ["
					+ Thread.currentThread().getId() + "]# \t";
			Log.d("CK_SDK", sourceStr + theValue);
		}
	}

}
