/*
 * Single process-wide store for the SDK's persisted state: token, expiry, cached ad data,
 * banner-result and event JSON, a first-launch flag and the last ad-fetch time. Each value lives
 * under one fixed key through the inherited get and put methods. Getters fall back to "" for
 * strings, true for first_launch and 0 for last_get_ad_time.
 */
package com.pingan.cp.sdk.store;

import com.pingan.cp.sdk.AdSDK;
import com.tendcloud.tenddata.bx;

public class SdkPreferences extends bx {

    /**
     * Created eagerly when the class loads, so AdSDK.context must already be set before the first
     * getInstance call.
     */
    private static final SdkPreferences INSTANCE = new SdkPreferences();

    private SdkPreferences() {
        super(AdSDK.context, "QDU");
        // Runs once per process, when the instance is built, and overwrites any stored xor_prefix
        // with this constant.
        setXorPrefix(">  D");
    }

    public static SdkPreferences getInstance() {
        return INSTANCE;
    }

    public void setXorPrefix(String value) {
        putString("xor_prefix", value);
    }

    public String getBannerResultData() {
        return getString("banner_result_data", "");
    }

    public String getEventData() {
        return getString("event_data", "");
    }

    public String getAdData() {
        return getString("ad_data", "");
    }


    public String getToken() {
        return getString("token", "");
    }

    public String getExpireTime() {
        return getString("expireTime", "");
    }

    public boolean isFirstLaunch() {
        return getBoolean("first_launch", true);
    }

    public long getLastGetAdTime() {
        return getLong("last_get_ad_time", 0);
    }

    public String getXorPrefix() {
        return getString("xor_prefix", "");
    }

    public void setFirstLaunch(boolean value) {
        putBoolean("first_launch", value);
    }

    public void setLastGetAdTime(long value) {
        putLong("last_get_ad_time", value);
    }

    public void setBannerResultData(String data) {
        putString("banner_result_data", data);
    }

    public void setEventData(String data) {
        putString("event_data", data);
    }

    public void setAdData(String value) {
        putString("ad_data", value);
    }

    public void setToken(String value) {
        putString("token", value);
    }

    public void setExpireTime(String value) {
        putString("expireTime", value);
    }

}
