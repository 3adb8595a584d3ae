/*
 * Routes four WifiManager broadcast actions to WifiUtil's handlers and ignores every other action.
 * Network state arrives with its NetworkInfo and BSSID extras, Wi-Fi state with its int extra, and
 * signal changes with the new RSSI.
 */
package com.nordetra.api.ctwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Hands the Wi-Fi broadcasts that WifiUtil registers for on to it.
 */
class WifiStateReceiver extends BroadcastReceiver {
	private final WifiUtil wifiUtil;

	WifiStateReceiver(WifiUtil wifiUtil) {
		this.wifiUtil = wifiUtil;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			wifiUtil.handleNetworkStateChanged(info, intent.getStringExtra(WifiManager.EXTRA_BSSID));
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			// The scan broadcast carries no results, so they are read back through WifiUtil.
			wifiUtil.handleScanResults(wifiUtil.getScanResults());
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// An intent without the extra yields WIFI_STATE_UNKNOWN.
			wifiUtil.handleWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
		} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
			// An intent without the extra yields -200.
			wifiUtil.handleSignalChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200));
		}
	}
}
