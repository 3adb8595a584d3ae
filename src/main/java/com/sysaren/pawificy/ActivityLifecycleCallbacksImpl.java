/*
 * Tracks how many activities are started, and uses a local broadcast to announce when the app goes
 * to the background and when it returns. The intent action and its boolean extra key are both
 * "isRunInBackground". A background report is sent from onActivityStopped when
 * AppUtil.isRunInBackground is true, and a foreground report from onActivityResumed only after a
 * background report has set the flag. Any report is skipped if the previous one was less than 1000
 * ms earlier, which damps rapid transitions.
 */
package com.sysaren.pawificy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;

/**
 * {@link Application.ActivityLifecycleCallbacks}
 * 实现 {@link Activity}的回调监听
 */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; it is only logged and exposed,
     * and background detection does not use it.
     */
    private int foregroundActivityAmount = 0;
    private boolean isApplicationRunInBackground = false;
    /**
     * Time of the last broadcast, shared by both report paths for the 1000 ms throttle.
     */
    private volatile long mReportTime = 0L;
    private String broadcastAction = "isRunInBackground";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Lg.i(activity + " onCreate has savedInstanceState " + (savedInstanceState != null));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Lg.i(activity + " onStart");
        foregroundActivityAmount++;
        Lg.d("foregroundActivityAmount:" + foregroundActivityAmount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Lg.i(activity + " onResume");
        // If the background report came less than a second ago, this one is skipped and the flag
        // stays true, so a later resume still sends the foreground report.
        if (isApplicationRunInBackground && System.currentTimeMillis() - mReportTime > 1000L) {
            mReportTime = System.currentTimeMillis();
            isApplicationRunInBackground = false;
            Intent intent = new Intent(broadcastAction);
            intent.putExtra(broadcastAction,isApplicationRunInBackground);
            LocalBroadcastManager.getInstance(activity.getApplication()).sendBroadcast(intent);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Lg.i(activity + " onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Lg.i(activity + " onStop");
        foregroundActivityAmount--;
        Lg.d("foregroundActivityAmount:" + foregroundActivityAmount);
        // The flag is set only when a broadcast is actually sent, so the two reports alternate.
        if (AppUtil.isRunInBackground(activity.getApplicationContext()) && System.currentTimeMillis() - mReportTime > 1000L) {
            mReportTime = System.currentTimeMillis();
            isApplicationRunInBackground = true;
            Intent intent = new Intent(broadcastAction);
            intent.putExtra(broadcastAction,isApplicationRunInBackground);
            LocalBroadcastManager.getInstance(activity.getApplication()).sendBroadcast(intent);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Lg.i(activity + " onSaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Lg.i(activity + " onDestroy");
    }

    public int getForegroundActivityAmount() {
        return foregroundActivityAmount;
    }


}
