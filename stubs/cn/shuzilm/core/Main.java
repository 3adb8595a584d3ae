/*
 * Stand-in for the ShuMeng device-id service (cn.shuzilm.core): instead of asking the service, it
 * derives the id from what it is given and stores it where the service's SDK keeps it, in the
 * "<package>_dna" preferences under "device_id".
 */
package cn.shuzilm.core;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Main {
    private static final Map<String, String> CONFIG = new TreeMap<String, String>();

    public static void setConfig(String key, String value) {
        CONFIG.put(key, value);
    }

    public static void go(Context context, String channel, String json) {
        try {
            String seed = context.getPackageName() + "|" + channel + "|" + json + "|" + CONFIG;
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                id.append(String.format("%02x", digest[i]));
            }
            context.getSharedPreferences(context.getPackageName() + "_dna", Context.MODE_PRIVATE)
                    .edit().putString("device_id", id.toString()).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
