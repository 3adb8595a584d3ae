/*
 * Runs CtWifiService under Robolectric against a local portal server on port 18089, through the
 * binder the service returns. Each test gets a fresh portal with one 3600-second account and a
 * newly created service. It then checks return codes, the notification text and the broadcasts in
 * the order they were sent.
 */
package com.nordetra.api.ctwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CtWifiServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PortalServer portal;
    private CtWifiService.IService service;

    @Before
    public void bind() throws Exception {
        portal = new PortalServer(18089);
        // 3600 is the account's time, which getTimeLeft reports right after login.
        portal.addAccount("13800000000", "secret", 3600);
        Intent intent = new Intent(app, CtWifiService.class);
        // create() runs onCreate before binding, which the first assertion relies on: the notice
        // already reads disconnected.
        service = (CtWifiService.IService) Robolectric.buildService(CtWifiService.class, intent).create().get().onBind(intent);
    }

    @After
    public void stop() throws Exception {
        portal.stop();
    }

    private String notice() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CtWifiService.NOTIFY_ID);
        // Assumes a notification under NOTIFY_ID has been posted.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps only the part of the action after the last dot, then appends the code or
            // current/total, giving "LOGIN_STATUS 1/3" or "LOGIN_RESULT 0".
            String action = i.getAction().substring(i.getAction().lastIndexOf('.') + 1);
            sent.add(action + (i.hasExtra(CtWifiService.EXTRA_CODE) ? " " + i.getIntExtra(CtWifiService.EXTRA_CODE, 99)
                    : i.hasExtra(CtWifiService.EXTRA_STEP_CURRENT) ? " " + i.getIntExtra(CtWifiService.EXTRA_STEP_CURRENT, 0)
                    + "/" + i.getIntExtra(CtWifiService.EXTRA_STEP_TOTAL, 0) : ""));
        }
        return sent;
    }

    @Test
    public void logsInAndOutThroughThePortal() throws Exception {
        assertEquals("ChinaNet Wi-Fi disconnected", notice());
        assertEquals(0, service.login("13800000000", "secret", 0));
        assertEquals("ChinaNet Wi-Fi connected", notice());
        assertTrue(service.isLogined());
        // The login time is 0 because it is asked for in the same second as the login.
        assertEquals(0, service.getLoginTime());
        assertEquals(3600, service.getTimeLeft());
        assertEquals("Logged in", service.getStatusMsg(0));

        service.logout(3000);
        assertEquals("ChinaNet Wi-Fi disconnected", notice());
        assertFalse(service.isLogined());
        assertEquals(-1, service.getTimeLeft());
        // release drops the listener and the requester. init with a DialerListener rebuilds both,
        // so the second login is broadcast too.
        service.release();
        service.init(app, new DialerListener(app));
        assertEquals(0, service.login("13800000000", "secret", 0));
        // Both logins run all three steps, and the logout between them answers 0.
        assertEquals(List.of("LOGIN_STATUS 1/3", "LOGIN_STATUS 2/3", "LOGIN_STATUS 3/3", "LOGIN_RESULT 0",
                "LOGOUT_STATUS 0", "LOGIN_STATUS 1/3", "LOGIN_STATUS 2/3", "LOGIN_STATUS 3/3", "LOGIN_RESULT 0"),
                broadcasts());
    }

    @Test
    public void refusedLoginsGiveTheirCodeAndLeaveTheNotice() throws Exception {
        // A wrong password is refused with 1 at the post, so all three steps still run.
        assertEquals(1, service.login("13800000000", "wrong", 0));
        assertEquals("ChinaNet Wi-Fi disconnected", notice());
        assertEquals("Wrong user name or password", service.getStatusMsg(1));
        assertEquals(0, service.login("13800000000", "secret", 0));
        // A login while a session is open is refused with 2 at the first step, so only 1/3 is
        // broadcast.
        assertEquals(2, service.login("13800000000", "secret", 0));
        assertEquals("Unknown status 42", service.getStatusMsg(42));
        portal.stop();
        // With the portal stopped nothing answers, so login gives -1 after step 1.
        assertEquals(-1, service.login("13800000000", "secret", 0));
        assertEquals(List.of("LOGIN_STATUS 1/3", "LOGIN_STATUS 2/3", "LOGIN_STATUS 3/3", "LOGIN_RESULT 1",
                "LOGIN_STATUS 1/3", "LOGIN_STATUS 2/3", "LOGIN_STATUS 3/3", "LOGIN_RESULT 0",
                "LOGIN_STATUS 1/3", "LOGIN_RESULT 2", "LOGIN_STATUS 1/3", "LOGIN_RESULT -1"), broadcasts());
    }

    @Test
    public void aSessionThePortalEndedIsReportedLost() throws Exception {
        // This account has one second of time, which the 1100 ms sleep outlasts.
        portal.addAccount("13900000000", "pass", 1);
        assertEquals(0, service.login("13900000000", "pass", 0));
        Thread.sleep(1100);
        // The status query now finds the session ended, so the service drops it and broadcasts the
        // loss.
        assertFalse(service.isLogined());
        assertEquals(-1, service.getLoginTime());
        assertTrue(broadcasts().contains("CONNECTIONLOST"));
        // The spent account is refused with code 3.
        assertEquals(3, service.login("13900000000", "pass", 0));
    }
}
