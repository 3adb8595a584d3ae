/*
 * Stand-in for the TalkingData SDK's app facts (com.tendcloud.tenddata.cf): the app's name and
 * version from the package manager, "" when it has none.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.pm.PackageManager;

public class cf {

    public static String a(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String b(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
