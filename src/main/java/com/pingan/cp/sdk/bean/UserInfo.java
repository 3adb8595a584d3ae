/*
 * Flattens a user's id, partyno, location and optional tag into the string map returned by toMap.
 */
package com.pingan.cp.sdk.bean;

import com.pingan.cp.sdk.params.BaseParams;

import java.util.HashMap;
import java.util.Map;

public class UserInfo extends BaseParams {

    public String id;
    public String partyno;
    public double latitude;
    public double longitude;
    public UserTag tag;

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // Longitude comes first: longitude 121.5 and latitude 31.2 give "121.5,31.2", and unset
        // fields give "0.0,0.0".
        String gps = String.format("%s,%s", longitude, latitude);
        map.put("gps", gps);
        map.put("partyno", partyno);
        if (tag != null) {
            map.put("userTag", tag.toJsonString());
        }
        map.put("userId", id);
        return map;
    }
}
