/*
 * Stand-in for the monitoring agent's instrumentation hooks (com.networkbench.agent): this project
 * builds without the agent, so each hook hands the call straight through.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
