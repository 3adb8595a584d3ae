/*
 * Stand-in for the monitoring agent's instrumentation hooks (com.networkbench.agent): this project
 * builds without the agent, so each hook hands the call straight through.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

public class NBSAppInstrumentation {
    public static void applicationCreateBeginIns() {
    }

    public static void applicationCreateEndIns() {
    }

    public static void attachBaseContextBeginIns(Context base) {
    }

    public static void attachBaseContextEndIns() {
    }
}
