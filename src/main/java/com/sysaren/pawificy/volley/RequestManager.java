/*
 * init builds the shared queue with Volley.newRequestQueue, which also starts it. A second init
 * replaces the queue.
 */
package com.sysaren.pawificy.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class RequestManager {
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }
}
