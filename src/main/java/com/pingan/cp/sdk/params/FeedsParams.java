/*
 * Builds feed request parameters. The map holds the device id from DeviceParams, appId and
 * qdDeviceId from AdSDK's static fields, a test flag in debug mode, the requested feed count,
 * optional user info and a new DeviceInfoParams snapshot taken when toMap runs. Keys from the
 * later putAll calls replace earlier ones with the same name.
 */
package com.pingan.cp.sdk.params;

import com.pingan.cp.sdk.AdSDK;
import com.pingan.cp.sdk.bean.UserInfo;

import java.util.Map;

public class FeedsParams extends DeviceParams {

    private String appId;
    private UserInfo userInfo;
    private int feedsNum;
    private String qdDeviceId;
    private String isTest;

    public FeedsParams(UserInfo userInfo) {
        this.userInfo = userInfo;
        appId = AdSDK.appId;
        qdDeviceId = AdSDK.qdDeviceId;
        // Outside debug mode isTest stays null, and toMap puts that null into the map.
        if (AdSDK.isDebug()) {
            isTest = "1";
        }
    }

    public FeedsParams(UserInfo userInfo, int feedsNum) {
        this(userInfo);
        this.feedsNum = feedsNum;
    }

    /**
     * Leaves userInfo, qdDeviceId and isTest null, so feedsNum is sent as "0".
     */
    public FeedsParams(String appId) {
        this.appId = appId;
    }


    @Override
    public Map<String, String> toMap() {
        Map<String, String> params = super.toMap();
        params.put("appId", appId);
        params.put("isTest", isTest);
        params.put("qdDeviceId", qdDeviceId);
        // Sent as "0" when neither two-argument constructor set a count.
        params.put("feedsNum", String.valueOf(feedsNum));
        if (userInfo != null) {
            params.putAll(userInfo.toMap());
        }
        // Merged last, so its keys replace any user-info or earlier keys with the same name.
        params.putAll(new DeviceInfoParams().toMap());
        return params;
    }
}
