/*
 * Reads Settings.Secure.ANDROID_ID through the context's content resolver.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * The device's Android id, the one id the platform still gives every app.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
