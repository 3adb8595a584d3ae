/*
 * Keeps the ad SDK's settings in static fields. Each init call overwrites them, so readers get
 * whatever the last init set.
 */
package com.pingan.cp.sdk;

import android.content.Context;

/**
 * The ad SDK's settings. init must run before any other SDK call.
 */
public class AdSDK {
    /**
     * Public and writable by anyone, and null until init runs.
     */
    public static Context context;
    public static String appId;
    public static String qdDeviceId;
    private static boolean debug;
    private static boolean testApi;

    /**
     * @param testApi talk to the test server instead of the production one
     */
    public static void init(Context context, String appId, String qdDeviceId, boolean debug, boolean testApi) {
        // Keeps the application context rather than the caller's, so this static field never holds
        // an activity.
        AdSDK.context = context.getApplicationContext();
        AdSDK.appId = appId;
        AdSDK.qdDeviceId = qdDeviceId;
        AdSDK.debug = debug;
        AdSDK.testApi = testApi;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean getTestApi() {
        return testApi;
    }
}
