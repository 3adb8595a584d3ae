/*
 * Defines the common contract for request parameters. Subclasses provide toMap, and the base turns
 * that map either into a key=value&key=value string (toString) or into a JSON object string
 * (toJsonString). fromJson is an empty default that the record classes override. Each conversion
 * calls toMap again, so subclasses whose toMap builds a DeviceInfoParams, such as FeedsParams,
 * collect the device data again on every call.
 */
package com.pingan.cp.sdk.params;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@NBSInstrumented
public abstract class BaseParams {
    public abstract Map<String, String> toMap();

    @Override
    public String toString() {
        // Values are appended as they are, with no URL encoding; a map {a=1, b=2} gives "a=1&b=2"
        // in the map's iteration order.
        Map<String, String> params = toMap();
        // An empty map gives an empty string, never null.
        if (params.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            // The separator goes only between entries, so the result has no trailing ampersand.
            if (iterator.hasNext()) {
                builder.append("&");
            }
        }
        return builder.toString();
    }

    /**
     * Each value is first tried as a JSON object, then as a JSON array, and otherwise kept as a
     * plain string; for example "{\"x\":1}" is nested as an object, "[1]" as an array, and "abc"
     * stays a string. An empty map gives "", while a JSONException gives null.
     */
    public String toJsonString() {

        Map<String, String> params = toMap();
        if (params.isEmpty()) {
            return "";
        }

        final JSONStringer stringer= new JSONStringer();
        try {
            stringer.object();
            for (Map.Entry<String, String> entry:params.entrySet()) {
                Object value = entry.getValue();
                // values that hold JSON text are embedded as nested objects or arrays
                JSONObject jsonObject = BaseParams.parseObject(entry.getValue());
                if(jsonObject==null){
                    JSONArray jsonArray = BaseParams.parseArray(entry.getValue());
                    if(jsonArray==null){
                        value = entry.getValue();
                    }else{
                        value = jsonArray;
                    }
                }else{
                    value = jsonObject;
                }
                stringer.key(entry.getKey()).value(value);
            }
            stringer.endObject();

            return stringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException has been caught and printed.
        return null ;
    }


    /**
     * Any exception while parsing is swallowed and null is returned, which toJsonString takes to
     * mean the text is not a JSON object.
     */
    private static JSONObject parseObject(String json){
        JSONObject  jsonObject = null;
        try{
            jsonObject = NBSJSONObjectInstrumentation.init(json);
        }catch (Exception e){

        }

        return jsonObject;
    }

    /**
     * Likewise returns null for text that cannot be parsed as an array.
     */
    private static JSONArray parseArray(String json){
        JSONArray jsonArray = null;
        try{
            jsonArray= NBSJSONArrayInstrumentation.init(json);
        }catch (Exception e){

        }
        return jsonArray;
    }

    /**
     * Does nothing by default; AdResultParams and AdStatsParams override it to read their fields.
     */
    public void fromJson(JSONObject json){

    }
}
