package com.sysaren.linkme.immutable;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The environment the app was built for, from the manifest meta-data "ENVIRONMENT"
 * ("stg" for staging, "prd" for production); production when unset.
 */
public class Environment {
    public static final String STG = "stg";
    public static final String PRD = "prd";
    private static String sEnv = PRD;

    public static void init(Context context) {
        String env = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                env = info.metaData.getString("ENVIRONMENT");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: production
        }
        sEnv = env == null ? PRD : env;
    }

    public static boolean isStg() {
        return STG.equals(sEnv);
    }

    public static boolean isPrd() {
        return PRD.equals(sEnv);
    }
}
