/*
 * Persists pending ad statistics as one JSON array string in SdkPreferences and rebuilds
 * AdStatsParams objects from it. saveEvents replaces the whole stored value, so callers must pass
 * the complete list each time. loadEvents builds a new list on every call and returns it empty
 * when the stored text cannot be parsed.
 */
package com.pingan.cp.sdk.sync;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.pingan.cp.sdk.params.AdStatsParams;
import com.pingan.cp.sdk.store.SdkPreferences;
import com.tendcloud.tenddata.cj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class EventDataStore {

    private static final EventDataStore INSTANCE = new EventDataStore();

    private EventDataStore() {
    }

    public static synchronized EventDataStore getInstance() {
        return INSTANCE;
    }

    public void saveEvents(List<AdStatsParams> ads) {
        StringBuilder builder = new StringBuilder();
        // Brackets are added inside the loop: two items give "[a,b]", one gives "[a]", and an
        // empty list stores "" rather than "[]".
        for (int i = 0; i < ads.size(); i++) {
            AdStatsParams item = ads.get(i);
            if (i == 0)
                builder.append("[");
            builder.append(item.toJsonString());
            if (i != ads.size() - 1)
                builder.append(",");
            else
                builder.append("]");
        }
        String data = builder.toString();
        SdkPreferences.getInstance().setEventData(data);
        cj.d(false, "Saved data: %s", data);
    }

    public List<AdStatsParams> loadEvents() {
        List<AdStatsParams> list = new ArrayList<>();
        try {
            // An empty stored string fails to parse as an array, and the caught JSONException
            // leaves the list empty; this is how a saved empty list reads back.
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(SdkPreferences.getInstance().getEventData());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AdStatsParams params = new AdStatsParams();
                params.fromJson(jsonObject);
                list.add(params);
            }
        } catch (JSONException e) {
            // NOP
        }
        return list;
    }

}
