/*
 * Carries one ad statistics record as public strings: ids, times, access type and show count. It
 * can be filled from JSON with fromJson, duplicated with the copy constructor, or flattened by
 * toMap for BaseParams to turn into a query string or JSON. The enabled flag is not part of the
 * copy, the JSON or the map.
 */
package com.pingan.cp.sdk.params;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdStatsParams extends BaseParams {
    public String appId;
    public String adKey;
    public String createTime;
    public String accessType;
    public String getAdtime;
    public String showAdtime;
    public String showTimes;

    public boolean enabled;

    public AdStatsParams(){
    }

    /**
     * Copies the seven strings only, leaving enabled false; passing null throws.
     */
    public AdStatsParams(AdStatsParams params){
        appId = params.appId;
        adKey = params.adKey;
        createTime = params.createTime;
        accessType = params.accessType;
        getAdtime = params.getAdtime;
        showAdtime = params.showAdtime;
        showTimes = params.showTimes;
    }

    @Override
    public void fromJson(JSONObject json) {
        // Missing keys become empty strings rather than null, and showTimes stays as text even
        // though it holds a count.
        appId = json.optString("appId");
        adKey = json.optString("adKey");
        createTime = json.optString("createTime");
        accessType = json.optString("accessType");
        getAdtime = json.optString("getAdtime");
        showAdtime = json.optString("showAdtime");
        showTimes = json.optString("showTimes");
    }

    @Override
    public Map<String, String> toMap() {
        // A new HashMap, so the key order in toString and toJsonString follows hashing rather than
        // this order of puts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("createTime", createTime);
        params.put("adKey", adKey);
        params.put("accessType", accessType);
        params.put("getAdtime", getAdtime);
        params.put("showAdtime", showAdtime);
        params.put("showTimes", showTimes);

        return params;
    }
}
