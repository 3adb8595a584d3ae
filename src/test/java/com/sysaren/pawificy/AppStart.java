/*
 * Each lifecycle step is followed by idling the main looper, so the application's callbacks and
 * local broadcasts are delivered before the next step. Before each switch, runAs sets the faked
 * process importance: foreground before start, cached before stop, and foreground again before
 * restart. After binding, the service logs in and out against a PortalServer on port 18089 that
 * holds one account. The notification with id 315433 is printed after each step.
 */
package com.sysaren.pawificy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.nordetra.api.ctwifi.CtWifiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

/**
 * Starts the app as a device would (README: the start command): Robolectric creates the
 * application from the manifest, an activity goes to the background and back, CtWifiService is
 * bound and logs in and out of the portal stand-in. What happens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Set in onServiceConnected. It stays null until the looper idle that follows bindService
     * delivers the connection.
     */
    private CtWifiService.IService wifi;

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName() + " in " + app.getPackageName()
                + ", leak watcher " + SmallApplication.getRefWatcher(app));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("local broadcast isRunInBackground=" + intent.getBooleanExtra("isRunInBackground", false));
            }
        }, new IntentFilter("isRunInBackground"));

        SmallApplicationTest.runAs(app, app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("activity resumed; home pressed");
        // Sleeping just over a second puts each background or foreground switch more than a second
        // after the previous one.
        Thread.sleep(1100);
        SmallApplicationTest.runAs(app, app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);
        System.out.println("app opened again");
        SmallApplicationTest.runAs(app, app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        activity.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = new Intent(app, CtWifiService.class);
        // The service is built and its binder registered for the intent's component before
        // binding, so that bindService hands this binder to onServiceConnected.
        IBinder binder = Robolectric.buildService(CtWifiService.class, service).create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), binder);
        app.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                wifi = (CtWifiService.IService) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("CtWifiService bound: " + notice(app));

        PortalServer portal = new PortalServer(18089);
        // This is the account that the login below uses.
        portal.addAccount("13800000000", "secret", 3600);
        // The returned code is turned into text by getStatusMsg for the printout.
        int code = wifi.login("13800000000", "secret", 0);
        System.out.println("login: " + code + " (" + wifi.getStatusMsg(code) + "), " + notice(app));
        System.out.println("logined " + wifi.isLogined() + ", online " + wifi.getLoginTime() + " s, left "
                + wifi.getTimeLeft() + " s");
        wifi.logout(3000);
        System.out.println("logout: " + notice(app));
        // Lists the global broadcasts recorded by the shadow application during login and logout.
        // Local broadcasts went to the receiver registered above instead.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast " + broadcast.getAction() + " " + broadcast.getExtras());
        }
        portal.stop();
    }

    /**
     * Requires notification 315433 to have been posted already, because n is used without a null
     * check.
     */
    private static String notice(Application app) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(315433);
        return "notification \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"";
    }
}
