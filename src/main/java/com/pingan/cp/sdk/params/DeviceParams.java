/*
 * Serves as the base for most parameter classes. The constructor computes a device id once per
 * instance, and toMap returns deviceId together with the fixed deviceType "A". Subclasses call
 * super.toMap() and add their keys to that map.
 */
package com.pingan.cp.sdk.params;

import android.text.TextUtils;

import com.pingan.cp.sdk.AdSDK;
import com.tendcloud.tenddata.ch;
import com.tendcloud.tenddata.ck;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceParams extends BaseParams {
    private String deviceId;
    private String deviceType;

    public DeviceParams() {
        // Called from the constructor, so every subclass pays for this lookup even if the map is
        // never built.
        deviceId = getDeviceId();
        deviceType = "A";
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("deviceType", deviceType);

        return params;
    }

    /**
     * Joins three values read through AdSDK.context with hyphens, putting empty text in place of
     * any that are null or empty, so "x", empty and "y" give "x--y". The joined text is passed to
     * ck.c, and the format call puts the digit 3 in front of the result.
     */
    private static String getDeviceId(){
        StringBuilder builder = new StringBuilder();
        String imei = ch.e(AdSDK.context);
        builder.append(TextUtils.isEmpty(imei) ? "" : imei).append("-");

        String mac = ch.r(AdSDK.context);
        builder.append(TextUtils.isEmpty(mac) ? "" : mac).append("-");

        String androidId = ch.f(AdSDK.context);
        builder.append(TextUtils.isEmpty(androidId) ? "" : androidId);

        String cipher = ck.c(builder.toString());

        return String.format(Locale.US, "%d%s", 3, cipher);
    }

}
