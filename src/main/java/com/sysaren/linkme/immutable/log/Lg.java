/*
 * Static log whose tag and debug flag come from init. Before init it logs under "Lg" with debug
 * off, so d and i print nothing.
 */
package com.sysaren.linkme.immutable.log;

import android.content.Context;
import android.util.Log;

/**
 * App-wide log: every line goes to android.util.Log under one tag; d and i only when debug is on.
 */
public class Lg {
    private static String sTag = "Lg";
    private static boolean sDebug = false;

    /**
     * context is not read. A later call replaces both the tag and the flag.
     */
    public static void init(Context context, String tag, boolean debug) {
        sTag = tag;
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(sTag, msg);
        }
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(sTag, msg);
        }
    }

    public static void w(Throwable tr) {
        Log.w(sTag, tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(sTag, msg, tr);
    }

    public static void e(Throwable tr) {
        // Logs an empty message, so only the throwable's trace shows.
        Log.e(sTag, "", tr);
    }
}
