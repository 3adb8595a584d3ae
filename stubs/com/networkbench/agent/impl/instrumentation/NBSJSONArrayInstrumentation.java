/*
 * Stand-in for the monitoring agent's instrumentation hooks (com.networkbench.agent): this project
 * builds without the agent, so each hook hands the call straight through.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class NBSJSONArrayInstrumentation {
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
