/*
 * Tests WifiUtil against Robolectric's shadow WifiManager along two paths. The scan path turns
 * Wi-Fi on and joins an open network. The broadcast path turns Wi-Fi intents into listener calls.
 * Each test resets the singleton by reflection, registers one listener that records what it hears
 * as short strings, and delivers broadcasts by sending them and draining the main looper.
 */
package com.nordetra.api.ctwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager shadow = shadowOf(manager);
    private final List<String> heard = new ArrayList<>();
    private WifiUtil wifi;

    @Before
    public void init() throws Exception {
        // WifiUtil keeps a static instance. Clearing it makes init build a new one, so no listener
        // or state carries over from an earlier test.
        Field instance = WifiUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiUtil.init(app);
        wifi = WifiUtil.getInstance();
        wifi.addListener(new WifiUtil.IWifiListener() {
            // IP events are ignored, so they never show up in heard.
            public void onObtainIp() {
            }

            public void onStateChange(boolean isConn) {
                heard.add("state " + isConn);
            }

            public void onWifiDisable() {
                heard.add("off");
            }

            public void OnLinkSpeed(int speed) {
                heard.add("speed " + speed);
            }

            public void OnSetRSSI(int level) {
                heard.add("level " + level);
            }
        });
    }

    private void send(Intent intent) {
        // Idling the main looper delivers the broadcast before send returns, so assertions see its
        // effects at once.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startScanTurnsWifiOnAndJoinsChinaNet() {
        // Starting with Wi-Fi off shows that StartScan turns it on.
        manager.setWifiEnabled(false);
        shadow.setScanResults(List.of(ShadowScanResult.newInstance("Home", "aa:aa", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance("ChinaNet", "bb:bb", "[ESS]", -60, 2437)));
        wifi.StartScan();
        assertTrue(manager.isWifiEnabled());
        // The ChinaNet result is already seen before any scan broadcast.
        assertTrue(wifi.isHaveCTWifi());
        // On the scan broadcast WifiUtil adds a configuration for the open ChinaNet network and
        // enables it.
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        WifiConfiguration added = manager.getConfiguredNetworks().get(0);
        // SSIDs are stored in quotes, as WifiConfiguration expects.
        assertEquals("\"ChinaNet\"", added.SSID);
        // A result whose only flag is [ESS] is set up with no key management.
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(added.networkId, (int) shadow.getLastEnabledNetwork().first);

        // A network saved beforehand, whose scan result is the only one seen next.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"AIRPORT-WiFi-FREE\"";
        int savedId = manager.addNetwork(saved);
        shadow.setScanResults(List.of(ShadowScanResult.newInstance("AIRPORT-WiFi-FREE", "cc:cc", "[ESS]", -50, 2462)));
        wifi.ConnectCTW();
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The count is still two, so the saved configuration was reused rather than a new one
        // added. It is enabled with disableOthers true.
        assertEquals(2, manager.getConfiguredNetworks().size());
        assertEquals(savedId, (int) shadow.getLastEnabledNetwork().first);
        assertTrue(shadow.getLastEnabledNetwork().second);
        wifi.StopScan();
    }

    @Test
    public void listenersHearStateSpeedSignalAndWifiOff() {
        // A connection to ChinaNet at RSSI -50 and link speed 54.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"ChinaNet\"");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setLinkSpeed(54);
        shadow.setConnectionInfo(info);
        // With the shadow reporting full signal, rssivalue is 3.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        wifi.StartScan();
        assertTrue(wifi.isConnectChinaNet());
        assertEquals(3, wifi.rssivalue());

        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        send(connected);
        // The same connected state is sent twice, yet "state true" appears only once in the list
        // below.
        send(connected);
        ShadowWifiManager.setSignalLevelInPercent(0f);
        // With the shadow now reporting no signal, this is heard as "level 0".
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -100));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // A disabled-state broadcast sets the state to disable and is heard as "off".
        assertEquals(WifiUtil.WifiState.disable, wifi.getWifiState());
        // Once the SSID is no longer ChinaNet, the next RSSI broadcast is heard as "level -1".
        shadowOf(info).setSSID("\"Home\"");
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED)));
        wifi.StopScan();
        // After StopScan this broadcast adds nothing to heard, so listeners are no longer fed.
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
        assertEquals(List.of("speed 54", "level 3", "state true", "speed 54", "level 3", "level 0", "off", "level -1",
                "state false"), heard);

        wifi.enableWifi(false);
        assertFalse(wifi.isWifiEnabled());
        // convertToQuotedString adds quotes once, leaves an already quoted name alone and maps
        // null to an empty string.
        assertEquals("\"ChinaNet\"", WifiUtil.convertToQuotedString("ChinaNet"));
        assertEquals("\"ChinaNet\"", WifiUtil.convertToQuotedString("\"ChinaNet\""));
        assertEquals("", WifiUtil.convertToQuotedString(null));
    }
}
