/*
 * Pairs a token and a data string with the deviceId and deviceType from DeviceParams; both values
 * are passed through unchanged, so null arguments become null map values.
 */
package com.pingan.cp.sdk.params;

import java.util.Map;

public class TokenDataParams extends DeviceParams {
    private String token;
    private String data;

    public TokenDataParams(String token, String data) {
        this.token = token;
        this.data = data;
    }


    @Override
    public Map<String, String> toMap() {

        Map<String, String> params = super.toMap();
        params.put("token", token);
        params.put("data", data);
        return params;
    }
}
