/*
 * Static logging helpers. Only the debug forms are gated, and they check the shared tag's
 * loggability; info, warn and error always write.
 */
package com.nordetra.api.ctwifi;

import android.util.Log;

/**
 * The Wi-Fi SDK's log. Debug lines are written only when the "NORDETRA" tag is loggable at
 * DEBUG; format forms log under that tag.
 */
public class Log2 {
	private static final String TAG = "NORDETRA";

	public static boolean isDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	/**
	 * Writes under the caller's tag but is gated on the NORDETRA tag, so that one setting controls
	 * all debug output.
	 */
	public static void debug(String tag, String msg) {
		if (isDebug())
			Log.d(tag, msg);
	}

	/**
	 * String.format runs only when debug is on.
	 */
	public static void debug(String format, Object... args) {
		if (isDebug())
			Log.d(TAG, String.format(format, args));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void error(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
