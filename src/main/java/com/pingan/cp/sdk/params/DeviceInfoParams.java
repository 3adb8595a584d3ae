/*
 * Collects a wide snapshot of device, network, storage, CPU and app values into string fields when
 * it is constructed, and returns them from toMap with one key per field. FeedsParams and
 * UserTokenParams create a new instance inside their own toMap, so every serialization of those
 * classes gathers all of these values again. Because it extends BaseParams directly, its map has
 * no deviceId or deviceType keys. AdSDK.context must be set before construction.
 */
package com.pingan.cp.sdk.params;

import com.pingan.cp.sdk.AdSDK;
import com.tendcloud.tenddata.cf;
import com.tendcloud.tenddata.ch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoParams extends BaseParams {
    private String mobile;
    private String imei;
    private String imsi;
    private String operator;
    private String mcc;
    private String mnc;
    private String deviceModel;
    private String deviceFirm;
    private String deviceMac;
    private String startTime;
    private String country;
    private String language;
    private String timeZone;
    private String screenWidth;
    private String screenHeight;
    private String ip;
    private String batteryStatus;
    private String stateCharge;
    private String diskCapacity;
    private String diskSpace;
    private String osVersion;
    private String isPrison;
    private String isDebug;
    private String appName;
    private String appVersion;
    private String sdkVersion;
    private String netType;
    private String wifiSsid;
    private String wifiBssid;
    private String wifiIp;
    private String cpuType;
    private String cpuCore;
    private String cpuHz;
    private String ram;
    private String sdcard;
    private String isPhone;
    private String androidId;

    /**
     * Every value is read once here, so the object reflects the moment it was built; the calls
     * that take AdSDK.context need it to be set.
     */
    public DeviceInfoParams() {
        mobile = ch.d(AdSDK.context);
        imei = ch.e(AdSDK.context);
        imsi = ch.g(AdSDK.context);
        operator = ch.h(AdSDK.context);
        mcc = ch.j(AdSDK.context);
        mnc = ch.k(AdSDK.context);
        deviceModel = ch.a();
        deviceFirm = ch.b();
        deviceMac = ch.r(AdSDK.context);
        // Treats the helper's long as epoch milliseconds and formats it as 14 digits, year first,
        // in the device's default time zone; Locale.US keeps the digits ASCII whatever the device
        // language.
        startTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(ch.h()));
        country = ch.d();
        language = ch.e();
        timeZone = ch.f();
        screenWidth = String.valueOf(ch.m(AdSDK.context));
        screenHeight = String.valueOf(ch.n(AdSDK.context));
        ip = ch.g();
        // Results are converted with String.valueOf so that the map stays String to String.
        batteryStatus = String.valueOf(ch.u(AdSDK.context));
        stateCharge = String.valueOf(ch.v(AdSDK.context));
        diskCapacity = ch.i();
        diskSpace = ch.j();
        osVersion = ch.c();
        isPrison = String.valueOf(ch.k());
        isDebug = String.valueOf(ch.p(AdSDK.context));
        appName = cf.b(AdSDK.context);
        appVersion = cf.a(AdSDK.context);
        // The version literal, repeated in the sibling parameter classes.
        sdkVersion = "1.0.2";
        netType = String.valueOf(ch.q(AdSDK.context));
        wifiSsid = ch.s(AdSDK.context);
        wifiBssid = ch.t(AdSDK.context);
        wifiIp = ch.w(AdSDK.context);
        cpuType = ch.l();
        cpuCore = String.valueOf(ch.n());
        cpuHz = ch.m();
        ram = ch.o(AdSDK.context);
        sdcard = ch.o();
        // Encodes the boolean as "2" for true and "1" for false rather than "true" or "false".
        isPhone = ch.y(AdSDK.context) ? "2" : "1";
        androidId = ch.f(AdSDK.context);
    }


    @Override
    public Map<String, String> toMap() {

        // A new HashMap on each call; its key order is the hash order, not the order of these
        // puts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("operator", operator);
        params.put("mcc", mcc);
        params.put("mnc", mnc);
        params.put("deviceModel", deviceModel);
        params.put("deviceFirm", deviceFirm);
        params.put("deviceMac", deviceMac);
        params.put("startTime", startTime);
        params.put("country", country);
        params.put("language", language);
        params.put("timeZone", timeZone);
        params.put("screenWidth", screenWidth);
        params.put("screenHeight", screenHeight);
        params.put("ip", ip);
        params.put("batteryStatus", batteryStatus);
        params.put("stateCharge", stateCharge);
        params.put("diskCapacity", diskCapacity);
        params.put("diskSpace", diskSpace);
        params.put("osVersion", osVersion);
        params.put("isPrison", isPrison);
        params.put("isDebug", isDebug);
        params.put("appName", appName);
        params.put("appVersion", appVersion);
        params.put("sdkVersion", sdkVersion);
        params.put("netType", netType);
        params.put("wifiSsid", wifiSsid);
        params.put("wifiBssid", wifiBssid);
        params.put("wifiIp", wifiIp);
        params.put("cpuType", cpuType);
        params.put("cpuCore", cpuCore);
        params.put("cpuHz", cpuHz);
        params.put("ram", ram);
        params.put("sdcard", sdcard);
        params.put("isPhone", isPhone);
        // Uses the lower-case key "androidid", the same key the other parameter classes use for
        // this value.
        params.put("androidid", androidId);
        return params;
    }
}
