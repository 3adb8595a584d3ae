/*
 * Persists pending banner results as one JSON array string in SdkPreferences and rebuilds
 * AdResultParams objects from it. saveBanners replaces the whole stored value, so callers must
 * pass the complete list each time. loadBanners builds a new list on every call and returns it
 * empty when the stored text cannot be parsed.
 */
package com.pingan.cp.sdk.sync;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.pingan.cp.sdk.params.AdResultParams;
import com.pingan.cp.sdk.store.SdkPreferences;
import com.tendcloud.tenddata.cj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BannerDataStore {

    private static final BannerDataStore INSTANCE = new BannerDataStore();

    private BannerDataStore() {
    }

    public static synchronized BannerDataStore getInstance() {
        return INSTANCE;
    }

    public void saveBanners(List<AdResultParams> ads) {
        StringBuilder builder = new StringBuilder();
        // Brackets are added inside the loop: two items give "[a,b]", one gives "[a]", and an
        // empty list stores "" rather than "[]".
        for (int i = 0; i < ads.size(); i++) {
            AdResultParams item = ads.get(i);
            if (i == 0)
                builder.append("[");
            builder.append(item.toJsonString());
            if (i != ads.size() - 1)
                builder.append(",");
            else
                builder.append("]");
        }
        String data = builder.toString();
        SdkPreferences.getInstance().setBannerResultData(data);
        cj.d(false, "Saved data: %s", data);
    }

    public List<AdResultParams> loadBanners() {
        List<AdResultParams> list = new ArrayList<>();
        try {
            // An empty stored string fails to parse as an array, and the caught JSONException
            // leaves the list empty; this is how a saved empty list reads back.
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(SdkPreferences.getInstance().getBannerResultData());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AdResultParams params = new AdResultParams();
                params.fromJson(jsonObject);
                list.add(params);
            }
        } catch (JSONException e) {

        }
        return list;
    }

}
