/*
 * Stand-in for the TalkingData SDK's preferences (com.tendcloud.tenddata.bx): strings, booleans and
 * longs kept as given in the app's shared preferences under one name.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;

public class bx {
    private final SharedPreferences preferences;

    public bx(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
