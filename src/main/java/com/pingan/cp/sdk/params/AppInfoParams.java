/*
 * Builds app-level report parameters. The caller supplies only dataType; the package name, device
 * details and screen size are read through AdSDK.context at construction, and toMap adds them to
 * the deviceId and deviceType from DeviceParams. The fields are the same as in AdInfoParams
 * without adId and qdSource.
 */
package com.pingan.cp.sdk.params;

import com.pingan.cp.sdk.AdSDK;
import com.tendcloud.tenddata.ch;

import java.util.Map;

public class AppInfoParams extends DeviceParams {

    private String packageName;
    private String androidId;
    private String dataType;
    private String deviceModel;
    private String osVersion;
    private String sdkVersion;
    private String deviceMac;
    private String imei;
    private String imsi;
    private String screenWidth;
    private String screenHeight;

    public AppInfoParams(String dataType) {
        packageName = AdSDK.context.getPackageName();
        androidId = ch.f(AdSDK.context);
        this.dataType = dataType;
        deviceModel = ch.a();
        osVersion = ch.c();
        // A literal shared by the sibling parameter classes, so keep them in step.
        sdkVersion = "1.0.2";
        deviceMac = ch.r(AdSDK.context);
        imei = ch.e(AdSDK.context);
        imsi = ch.g(AdSDK.context);
        screenWidth = String.valueOf(ch.m(AdSDK.context));
        screenHeight = String.valueOf(ch.n(AdSDK.context));
    }

    @Override
    public Map<String, String> toMap() {
        // Adds this class's keys on top of the parent's deviceId and deviceType.
        Map<String, String> params = super.toMap();
        params.put("packageName", packageName);
        params.put("androidid", androidId);
        params.put("dataType", dataType);
        params.put("deviceModel", deviceModel);
        params.put("osVersion", osVersion);
        params.put("sdkVersion", sdkVersion);
        params.put("deviceMac", deviceMac);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("screenWidth", screenWidth);
        params.put("screenHeight", screenHeight);
        return params;
    }
}
