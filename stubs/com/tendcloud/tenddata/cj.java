/*
 * Stand-in for the TalkingData SDK's debug log (com.tendcloud.tenddata.cj): a formatted line under
 * its tag, written when forced or when the tag is loggable at DEBUG.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class cj {
    private static final String TAG = "TDLog";

    public static void d(boolean force, String format, Object... args) {
        if (force || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.format(format, args));
        }
    }
}
