/*
 * Builds parameters that carry a token and data together with qdDeviceId from AdSDK's static
 * field, optional user info and a new DeviceInfoParams snapshot taken when toMap runs, all added
 * to the deviceId and deviceType from DeviceParams. qdDeviceId is read at construction, while the
 * device snapshot is taken on each toMap call.
 */
package com.pingan.cp.sdk.params;

import com.pingan.cp.sdk.AdSDK;
import com.pingan.cp.sdk.bean.UserInfo;

import java.util.Map;

public class UserTokenParams extends DeviceParams {
    private String token;
    private String data;
    private String qdDeviceId;
    private UserInfo userInfo;

    public UserTokenParams(String token, String data, UserInfo userInfo) {
        this.token = token;
        this.data = data;
        this.userInfo = userInfo;
        qdDeviceId = AdSDK.qdDeviceId;
    }


    @Override
    public Map<String, String> toMap() {
        Map<String, String> params = super.toMap();
        params.put("token", token);
        params.put("data", data);
        params.put("qdDeviceId", qdDeviceId);
        if (userInfo != null) {
            // Replaces any earlier key with the same name, including token or data.
            params.putAll(userInfo.toMap());
        }
        // Merged last, so device info replaces user-info keys that share its names.
        params.putAll(new DeviceInfoParams().toMap());
        return params;
    }
}
