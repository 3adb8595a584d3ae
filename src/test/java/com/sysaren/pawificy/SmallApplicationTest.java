/*
 * Checks what SmallApplication sets up from the manifest and at run time. It covers the leak
 * watcher, the image cache directory, the declared permissions, the log tag for each process and
 * the local background and foreground broadcast. It also checks the crash handler and the
 * statement URL chosen by the ENVIRONMENT metadata. runAs is shared with AppStart: it replaces the
 * ActivityManager's running-process list with a single entry for this pid, which is how a test
 * chooses the process name and importance.
 */
package com.sysaren.pawificy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.leakcanary.RefWatcher;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.pawificy.immutable.crash.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmallApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Importance is set after construction because the constructor takes only a name, a pid and a
     * package list, which is null here.
     */
    static void runAs(Application app, String processName, int importance) {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(processName, android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void startSetsUpTheAppFromTheManifest() throws Exception {
        assertTrue(app instanceof SmallApplication);
        RefWatcher watcher = SmallApplication.getRefWatcher(app);
        assertNotNull(watcher);
        // The watcher must be a real one, not the DISABLED instance.
        assertTrue(watcher != RefWatcher.DISABLED);
        assertTrue(new File(SmallApplication.CACHE_IMAGES).isDirectory());
        assertNotNull(app.getPackageManager().getPermissionInfo(Manifest.permission.MIPUSH_RECEIVE, 0));
        assertNotNull(app.getPackageManager().getPermissionInfo(Manifest.permission.pawificy, 0));

        Lg.e(new Exception("tagged"));
        // In the main process the tag is the base tag on its own.
        assertEquals(1, ShadowLog.getLogsForTag("PAWIFICY").size());
        runAs(app, app.getPackageName() + ":push", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // onCreate runs again after the process name is switched to ":push". Lg then logs under
        // the base tag with "-push" appended.
        app.onCreate();
        Lg.e(new Exception("tagged"));
        assertEquals(1, ShadowLog.getLogsForTag("PAWIFICY-push").size());
    }

    @Test
    public void backgroundAndForegroundAreBroadcastOnceASecondAtMost() throws Exception {
        final List<Boolean> sent = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getBooleanExtra("isRunInBackground", false));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("isRunInBackground"));
        runAs(app, app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(1100);
        second.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping only the second of two started activities sends nothing.
        assertEquals(Collections.emptyList(), sent);

        // With the importance now cached, stopping the first activity sends true once. Restarting
        // it at once, within the same second, adds nothing.
        runAs(app, app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        first.pause().stop();
        first.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), sent);

        first.pause();
        Thread.sleep(1100);
        // A pause and resume more than a second later sends false, so the list ends as true,
        // false.
        first.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(true, false), sent);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The handler installed before CrashHandler.init is the one that receives the crash
        // afterwards.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(app);
        RuntimeException crash = new RuntimeException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join returns only after the thread dies, and that happens after the uncaught-exception
        // handler has run. So the list is filled before the assertions read it.
        thread.join();
        // The previous handler is restored before the assertions, so a failed assertion cannot
        // leave the recording handler installed.
        Thread.setDefaultUncaughtExceptionHandler(previous);

        assertEquals(Collections.singletonList(crash), handedOn);
        // The crash is logged under the base tag with the thrown exception itself attached.
        assertSame(crash, ShadowLog.getLogsForTag("PAWIFICY").get(0).throwable);
    }

    @Test
    public void statementUrlFollowsTheEnvironment() throws Exception {
        // This is the metadata bundle built from the manifest. Editing it and calling
        // Environment.init again switches the environment without restarting the app.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        assertTrue(AppConfig.getWiFiShareStatementUrl().startsWith("https://portal.example/"));
        // "stg" selects the test host over plain http on port 10080.
        metaData.putString("ENVIRONMENT", "stg");
        Environment.init(app);
        assertTrue(AppConfig.getWiFiShareStatementUrl().startsWith("http://test.portal.example:10080/"));
        // With no ENVIRONMENT value, init falls back to production and the https host.
        metaData.remove("ENVIRONMENT");
        Environment.init(app);
        assertTrue(Environment.isPrd());
        assertTrue(AppConfig.getWiFiShareStatementUrl().startsWith("https://portal.example/"));
    }
}
