/*
 * Builds parameters describing the local environment: the package name, local IP, a test flag in
 * debug mode, screen size, device details and an optional isYyb value. Everything is read through
 * AdSDK.context and static calls when the object is constructed, and toMap adds it to the deviceId
 * and deviceType from DeviceParams. AdSDK.context must be set before construction.
 */
package com.pingan.cp.sdk.params;

import com.pingan.cp.sdk.AdSDK;
import com.tendcloud.tenddata.ch;

import java.util.Map;

public class LocalInfoParams extends DeviceParams {

    private String packageName;
    private String localIp;
    private String isTest;
    private String screenWidth;
    private String screenHeight;
    private String deviceModel;
    private String osVersion;
    private String sdkVersion;
    private String deviceMac;
    private String imei;
    private String imsi;
    private String androidId;
    private String isYyb;

    public LocalInfoParams(){
        packageName = AdSDK.context.getPackageName();
        localIp = ch.g();
        // Outside debug mode isTest stays null and goes into the map as null.
        if (AdSDK.isDebug()) {
            isTest = "1";
        }
        screenWidth = String.valueOf(ch.m(AdSDK.context));
        screenHeight = String.valueOf(ch.n(AdSDK.context));
        deviceModel = ch.a();
        osVersion = ch.c();
        sdkVersion = "1.0.2";
        deviceMac = ch.r(AdSDK.context);
        imei = ch.e(AdSDK.context);
        imsi = ch.g(AdSDK.context);
        androidId = ch.f(AdSDK.context);

    }

    /**
     * Runs the no-argument constructor first, then records isYyb; with the no-argument constructor
     * isYyb stays null.
     */
    public LocalInfoParams(String isYyb){
        this();
        this.isYyb = isYyb;

    }


    @Override
    public Map<String, String> toMap() {
        // Adds this class's keys on top of the parent's deviceId and deviceType.
        Map<String, String> params = super.toMap();
        params.put("packageName", packageName);
        params.put("localip", localIp);
        params.put("isTest", isTest);
        params.put("screenWidth", screenWidth);
        params.put("screenHeight", screenHeight);

        params.put("deviceModel", deviceModel);
        params.put("osVersion", osVersion);
        params.put("sdkVersion", sdkVersion);
        params.put("deviceMac", deviceMac);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("androidid", androidId);
        params.put("isYyb", isYyb);

        return params;
    }
}
