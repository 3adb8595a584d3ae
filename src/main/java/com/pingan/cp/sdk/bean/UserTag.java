/*
 * Flattens the user tag's numeric codes and its province and city into a string map; UserInfo
 * nests that map's JSON form under userTag.
 */
package com.pingan.cp.sdk.bean;

import com.pingan.cp.sdk.params.BaseParams;

import java.util.HashMap;
import java.util.Map;

public class UserTag extends BaseParams {
    public int age;
    public int education;
    public int gender;
    public int zodiac;
    public int starsign;
    public int isgat;
    public int career;
    public int assets;
    public int income;
    public String province;
    public String city;
    public int finance;
    public int parole;

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // Every int is written as decimal text, so unset fields appear as "0" rather than being
        // left out.
        map.put("age", String.valueOf(age));
        map.put("education", String.valueOf(education));
        map.put("gender", String.valueOf(gender));
        map.put("zodiac", String.valueOf(zodiac));
        map.put("starsign", String.valueOf(starsign));
        map.put("isgat", String.valueOf(isgat));
        map.put("career", String.valueOf(career));
        map.put("assets", String.valueOf(assets));
        map.put("income", String.valueOf(income));
        // province and city go in as they are, so the map can hold null values for them.
        map.put("province", province);
        map.put("city", city);
        map.put("finance", String.valueOf(finance));
        map.put("parole", String.valueOf(parole));
        return map;
    }
}
