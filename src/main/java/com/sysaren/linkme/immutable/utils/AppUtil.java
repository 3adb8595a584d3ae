/*
 * Reads the running process list and manifest meta-data through platform services. Both process
 * helpers go through runningProcesses, which turns a null list into an empty one so the loops
 * simply fall through. The meta-data helpers go through getMetaData, which folds a missing
 * package, bundle or key into null.
 */
package com.sysaren.linkme.immutable.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

public class AppUtil {

    /**
     * True unless the system reports this app's process as in the foreground.
     */
    public static boolean isRunInBackground(Context context) {
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            // Only a process named exactly like the package matches.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Having no matching process, including when the list is empty, counts as background.
        return true;
    }

    /**
     * The name of the running process with this pid, or null when there is none.
     */
    public static String getProcessName(Context context, int pid) {
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        // Also null when the process list is empty.
        return null;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which becomes an empty list here.
        return processes == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : processes;
    }

    /**
     * The manifest meta-data "CHANNEL", or null when unset.
     */
    public static String getChannelName(Context context) {
        return getMetaData(context, "CHANNEL");
    }

    /**
     * The application's manifest meta-data string under this name, or null when unset.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. getString gives null for a missing
            // name or a non-string value.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            // Treated the same as unset.
            return null;
        }
    }
}
