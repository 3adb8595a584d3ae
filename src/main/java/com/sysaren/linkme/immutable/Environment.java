/*
 * Sets the environment once from manifest meta-data. Until init runs, or if it never does, isPrd
 * answers true.
 */
package com.sysaren.linkme.immutable;

import android.content.Context;

import com.sysaren.linkme.immutable.utils.AppUtil;

/**
 * The environment the app was built for, from the manifest meta-data "ENVIRONMENT"
 * ("stg" for staging, "prd" for production); production when unset.
 */
public class Environment {
    public static final String STG = "stg";
    public static final String PRD = "prd";
    private static String sEnv = PRD;

    public static void init(Context context) {
        String env = AppUtil.getMetaData(context, "ENVIRONMENT");
        // Any value other than "stg" or "prd" makes both isStg and isPrd false.
        sEnv = env == null ? PRD : env;
    }

    public static boolean isStg() {
        return STG.equals(sEnv);
    }

    public static boolean isPrd() {
        return PRD.equals(sEnv);
    }
}
