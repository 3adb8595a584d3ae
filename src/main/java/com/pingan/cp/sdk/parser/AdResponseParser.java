/*
 * Parses a JSON scene response into an AdCache. It reads the token, expiry and requestRate fields,
 * then walks the adData array, building one AdData per object and sorting it into one of three
 * lists by appidType.
 */
package com.pingan.cp.sdk.parser;

import android.text.TextUtils;
import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.cp.sdk.SdkConstants;
import com.pingan.cp.sdk.bean.AdCache;
import com.pingan.cp.sdk.bean.AdData;
import com.tendcloud.tenddata.cd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息解析器
 */
@NBSInstrumented
public class AdResponseParser {

    /**
     * A missing "token" throws JSONException; other absent fields fall back to optString's empty
     * string or optLong's 0.
     */
    public AdCache parseResponse(String chScene) throws JSONException {

        JSONObject sceneJo = NBSJSONObjectInstrumentation.init(chScene);

        AdCache adCache = new AdCache();
        adCache.cacheKey = sceneJo.getString("token");
        adCache.expireTime = sceneJo.optString("expireTime");
        // savedTime is filled from "requestRate" as given, not from the current time.
        adCache.savedTime = sceneJo.optLong("requestRate");
        // All three lists are created even when adData is absent, so callers get empty lists, not
        // null.
        adCache.ads = new ArrayList<>();
        adCache.bannerAds = new ArrayList<>();
        adCache.eventAds = new ArrayList<>();

        JSONArray adsJa = sceneJo.optJSONArray("adData");
        if (adsJa != null && adsJa.length() > 0) {

            for (int i = 0; i < adsJa.length(); i++) {
                JSONObject adsJo = adsJa.optJSONObject(i);
                // Array entries that are not JSON objects are skipped.
                if (adsJo == null) {
                    continue;
                }

                AdData ad = new AdData();
                ad.adKey = adsJo.optString("adKey");
                if (!TextUtils.isEmpty(ad.adKey)) {
                    try {
                        // A non-empty key is replaced by the Base64 text (no line wraps) of cd.a's
                        // result; if that call throws, the stack trace is printed and the plain
                        // key is kept.
                        ad.adKey = Base64.encodeToString(cd.a(ad.adKey,
                                              SdkConstants.AD_KEY_SECRET, SdkConstants.AD_KEY_PARAM, null), Base64.NO_WRAP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ad.appId = adsJo.optString("appId");
                ad.bannerUrl = adsJo.optString("bannerUrl");
                ad.deepLink = adsJo.optString("deepLink");
                ad.endDate = adsJo.optString("endDate");
                ad.setMarketingUrl(adsJo.optString("marketingUrl"));
                ad.appidType = adsJo.optString("appidType");
                ad.adTime = adsJo.optString("adTime");
                ad.iconUrl = adsJo.optString("iconUrl");
                ad.adTitle = adsJo.optString("adTitle");
                ad.adContent = adsJo.optString("adContent");
                // "2" goes to eventAds and "3" to bannerAds; anything else, including an empty
                // value or "1", goes to ads.
                if ("2".equals(ad.appidType)){
                    adCache.eventAds.add(ad);
                } else if("3".equals(ad.appidType)){
                    adCache.bannerAds.add(ad);
                } else {
                    adCache.ads.add(ad);
                }
            }
        }

        return adCache;
    }
}
