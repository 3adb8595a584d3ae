/*
 * Stand-in for the monitoring agent's instrumentation hooks (com.networkbench.agent): this project
 * builds without the agent, so each hook hands the call straight through.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
