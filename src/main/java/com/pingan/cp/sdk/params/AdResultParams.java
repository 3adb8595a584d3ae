/*
 * Holds one ad result record as public strings. The record can be filled from a JSON object,
 * copied, or flattened by toMap into the string map that BaseParams serializes.
 */
package com.pingan.cp.sdk.params;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdResultParams extends BaseParams {
    public String appId;
    public String adKey;
    public String requestTime;
    public String result;

    /**
     * Not copied by the copy constructor, not read by fromJson and not written by toMap.
     */
    public boolean enabled;

    public AdResultParams(){
    }

    /**
     * Copies only the four strings, so enabled keeps its default false; a null argument throws.
     */
    public AdResultParams(AdResultParams params){
        appId = params.appId;
        adKey = params.adKey;
        requestTime = params.requestTime;
        result = params.result;
    }

    @Override
    public void fromJson(JSONObject json) {
        // optString returns an empty string for a missing key, so a parsed record never puts null
        // into the map.
        appId = json.optString("appId");
        adKey = json.optString("adKey");
        requestTime = json.optString("requestTime");
        result = json.optString("result");
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("requestTime", requestTime);
        params.put("adKey", adKey);
        params.put("result", result);

        return params;
    }
}
