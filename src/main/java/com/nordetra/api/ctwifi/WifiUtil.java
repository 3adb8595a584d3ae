/*
 * Watches and drives the device's Wi-Fi radio, steering it toward either of two hard-coded SSIDs.
 * A single instance, created by init, holds the WifiManager and a broadcast receiver registered by
 * StartScan or ConnectCTW and removed by StopScan. Scan results go to handleScanResults, which
 * joins the first matching network and otherwise keeps rescanning while scanning is set.
 * Network-state, signal and radio-state changes go to the handle* methods, which update wifiState
 * and fan events out to the registered IWifiListener list. wifiState gates
 * notifyStateChange(true), so "connected" reaches listeners only after handleNetworkStateChanged
 * has recorded CONNECTED.
 */
package com.nordetra.api.ctwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class WifiUtil {

	/**
	 * Null until init is called; getInstance returns it as is, so callers must call init first.
	 */
	private static WifiUtil instance;

	/**
	 * Set by requestScan and cleared by StopScan; while true, a scan with no matching network
	 * triggers another scan.
	 */
	private boolean scanning;
	/**
	 * Last state seen by the handle* methods or set by connectNetwork; starts as disconnected.
	 */
	private WifiState wifiState;
	private WifiManager wifiManager;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private Context context;
	private List<IWifiListener> listeners = new ArrayList<IWifiListener>();

	private WifiUtil(Context context) {
		// Stores the application context, not the passed one, and uses it for the system service
		// lookup and receiver registration.
		this.context = context.getApplicationContext();
		scanning = false;
		wifiState = WifiState.disconnected;
		receiver = new WifiStateReceiver(this);
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		initIntentFilter();
	}

	public static void init(Context context){
		// Only the first call creates the instance; later calls keep it and ignore their context.
		if(instance == null){
			instance = new WifiUtil(context);
		}
		Log2.info("NORDETRA", "-----Wifi SDK Version=1.7.2-----");
	}
	
	public static WifiUtil getInstance(){
		return instance;
	}

	public enum WifiState {
		obtainIp, disconnected, connected, auth, scan, disable
	}

	public WifiState getWifiState() {
		return wifiState;
	}
	
	public void addListener(IWifiListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IWifiListener listener) {
		try{
			// Exceptions from remove are swallowed; removing a listener that is not present has no
			// effect.
			if( listeners.size() > 0 )
				listeners.remove(listener);
		}catch(Exception e){
		}
	}

	private void initIntentFilter() {
		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/**
	 * Turns Wi-Fi on if needed, then reports the current connection and starts a scan. Up to 5
	 * enable attempts are made; the first accepted setWifiEnabled waits 1.5 s and leaves the loop,
	 * while 5 refused attempts return without scanning. Any exception is swallowed.
	 */
	public void StartScan() {
		try{
			int attempts;
			registerReceiver();
			attempts = 5;
			while (!wifiManager.isWifiEnabled() && attempts > 0) {
				--attempts;
				if (!wifiManager.setWifiEnabled(true)) {
					if (attempts == 0) {
						return;
					}
				} else {
					try {
						Thread.sleep(1500L);
					} catch (InterruptedException e) {
					}
	
					break;
				}
			}
	
			updateConnectionState();
			requestScan();}catch(Exception e){}
	}

	public void StopScan() {
		// Clearing the flag stops the rescan loop in handleScanResults before the receiver is
		// dropped.
		scanning = false;
		unregisterReceiver();
	}

	private static String ipToString(int i) {

		StringBuffer buffer = new StringBuffer(16);
		buffer.append(Long.toString(0xff & i)).append(".");
		buffer.append(Long.toString((0xffff & i) >> 8)).append(".");
		buffer.append(Long.toString((0xffffff & i) >> 16)).append(".");
		buffer.append(Long.toString(0xff & (i >> 24)));
		return new String(buffer);
	}

	/**
	 * Returns the first DNS server from DHCP, or null if there is no manager or DHCP info, or the
	 * lookup throws.
	 */
	public String getDNSServer() {
		// first DNS server handed out by DHCP
		String server = null;
		try {
			if (wifiManager != null) {
				DhcpInfo info = wifiManager.getDhcpInfo();
				if (info != null)
					server = ipToString(info.dns1);
			}
		} catch (Exception e) {
		}

		return server;
	}

	/**
	 * Checks only the results of the last completed scan; no new scan is started.
	 */
	public boolean isHaveCTWifi() {
		if (wifiManager != null) {
			List<ScanResult> scanResults = wifiManager.getScanResults();
			for (int i = 0; i < scanResults.size(); i++) {
				ScanResult scanResult = scanResults.get(i);
				if (scanResult != null) {
					if (isChinaNetSsid(scanResult.SSID)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Same steps as StartScan: enable Wi-Fi with up to 5 attempts, report the connection state,
	 * start a scan; the actual join happens later, when scan results reach handleScanResults.
	 */
	public void ConnectCTW() {
		
		try{
			int attempts;
			registerReceiver();
		attempts = 5;
		while (!wifiManager.isWifiEnabled() && attempts > 0) {
			--attempts;
			if (!wifiManager.setWifiEnabled(true)) {
				if (attempts == 0) {
					return;
				}
			} else {
				try {
					Thread.sleep(1500L);
				} catch (InterruptedException e) {
				}

				break;
			}
		}

		updateConnectionState();
		requestScan();}catch(Exception e){}
	}

	public boolean isConnectChinaNet() {
		try{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null)
				return isChinaNetSsid(wifiInfo.getSSID());
		}catch(Exception e){}
		return false;
	}
	
	private boolean isChinaNetSsid(String ssid){
		// Quotes are stripped first, so both quoted and bare SSIDs match.
		return "ChinaNet".equals(replaceApSSID(ssid)) || "AIRPORT-WiFi-FREE".equals(replaceApSSID(ssid));
	}

	private void registerReceiver() {
		try {
			context.registerReceiver(receiver, intentFilter);
		}catch (Exception e) {
			Log2.error("NORDETRA", "unregisterReceiver", e);
		}
	}

	private void unregisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			Log2.error("NORDETRA", "unregisterReceiver", e);
		}
	}

	public boolean isWifiEnabled() {
		return wifiManager != null ? wifiManager.isWifiEnabled() : false;
	}

	public void enableWifi(boolean enable) {
		try {
			if (wifiManager != null) {
				wifiManager.setWifiEnabled(enable);
			}
		} catch (Exception e) {
		}
	}

	private void notifyWifiDisabled() {
		// Index is stepped back when a listener removed itself during its callback, so the
		// listener that shifted into slot i is not skipped.
		if(listeners != null)
		for (int i=0;i<listeners.size();i++) {
			IWifiListener listener = listeners.get(i);

			listener.onWifiDisable();

			if (!listeners.contains(listener))
				--i;
		}
	}

	protected static String replaceApSSID(String ssid) {
		// Null or empty input is returned unchanged; otherwise every double quote is removed, e.g.
		// "\"Net\"" becomes "Net".
		if (TextUtils.isEmpty(ssid))
			return ssid;
		return ssid.replace("\"", "");
	}

	private void notifySignalLevel(int level) {
		if(listeners != null)
		for (int i=0;i<listeners.size();i++) {

			IWifiListener listener = listeners.get(i);

			listener.OnSetRSSI(level);
		}
	}

	private void notifyLinkSpeed(int speed) {
		if(listeners != null)
		for (int i = 0; i < listeners.size(); i++) {
			IWifiListener listener = listeners.get(i);
			listener.OnLinkSpeed(speed);
		}
	}

	/**
	 * Joins the first result whose SSID matches, with no key, and returns; if none matches and
	 * scanning is on, another scan is requested. An empty or null list does neither.
	 */
	void handleScanResults(List<ScanResult> results) {
		if ((results != null) && (results.size() != 0)) {
			for (ScanResult result : results) {
				// 检查SSID
				if ("ChinaNet".equals(replaceApSSID(result.SSID))
						|| "AIRPORT-WiFi-FREE".equals(replaceApSSID(result.SSID))) {
					String psk = null;
					connectNetwork(result, psk, false);
					return;
				}
			}

			if (scanning)
				requestScan();
		}
	}

	public interface IWifiListener {

		void onObtainIp();

		void onStateChange(boolean isConn);

		void onWifiDisable();

		void OnLinkSpeed(int speed);

		void OnSetRSSI(int level);
	}

	/**
	 * A "connected" event is dropped unless wifiState is already connected; "disconnected" events
	 * always go out.
	 */
	private void notifyStateChange(boolean isConn) {

		if (isConn && wifiState != WifiState.connected)
			return;

		if(listeners != null)
		for (int i=0;i<listeners.size();i++) {

			IWifiListener listener = listeners.get(i);

			listener.onStateChange(isConn);

			if (!listeners.contains(listener))
				--i;
		}
	}

	private void requestScan() {
		scanning = true;
		wifiManager.startScan();
	}

	/**
	 * Returns the results of the last completed scan.
	 */
	final List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}
	
	/**
	 * Signal level 0 to 3 from calculateSignalLevel, or -1 when there is no connection info or the
	 * SSID is empty.
	 */
	public int rssivalue() {
		int rssi = -1;
		
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			
		String ssid = wifiInfo.getSSID();
		ssid = replaceApSSID(ssid);
		if (!TextUtils.isEmpty(ssid)) {
			rssi = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
		}
		}
		
		return rssi;
	}

	/**
	 * Reports false for no connection info or any SSID other than the two targets. On a target
	 * network it reports true, then link speed and a 0 to 3 signal level. The true event reaches
	 * listeners only once wifiState is connected.
	 */
	private void updateConnectionState() {

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		if (wifiInfo != null)
		{
			String ssid = wifiInfo.getSSID();
			ssid = replaceApSSID(ssid);
			if (TextUtils.isEmpty(ssid)
					|| !("ChinaNet".equals(replaceApSSID(wifiInfo.getSSID()))
					|| "AIRPORT-WiFi-FREE".equals(replaceApSSID(wifiInfo.getSSID())))) {
	
				notifyStateChange(false);
				
				return;
			}else
				notifyStateChange(true);
	
			notifyLinkSpeed(wifiInfo.getLinkSpeed());
			notifySignalLevel(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4));
		} else {
			notifyStateChange(false);
		}
	}
	
	/**
	 * First non-loopback address of any interface in enumeration order; it may be IPv6 and need
	 * not be the Wi-Fi interface. Returns null if none is found or the lookup throws.
	 */
	public String getLocalIpAddress() {  
	    try {  
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface intf = en.nextElement();  
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = enumIpAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress()) {  
	                    return inetAddress.getHostAddress();  
	                }  
	            }  
	        }  
	    } catch (Exception ex) {  
			Log2.error("NORDETRA", "IP ", ex);
	    }  
	    return null;  
	}

	protected void handleSignalChanged(int newRssi) {
		// Level 0 to 3 on a target network, otherwise -1 so listeners can tell they are off it.
		if (isConnectChinaNet()) {
			final int rate = WifiManager.calculateSignalLevel(newRssi, 4);
			notifySignalLevel(rate);		
		} else {
			notifySignalLevel(-1);
		}
	}

	protected void handleNetworkStateChanged(NetworkInfo networkInfo,
			String BSSID) {
		if (networkInfo != null) {

			DetailedState state = networkInfo.getDetailedState();
			switch (state) {
			case DISCONNECTED:
				wifiState = WifiState.disconnected;
				notifyStateChange(false);
				break;
			case SCANNING:
				wifiState = WifiState.scan;
				break;
			case AUTHENTICATING:
				wifiState = WifiState.auth;				
				break;
			case CONNECTED:
				// Only the first CONNECTED event after another state reports the connection;
				// repeats while still connected are ignored.
				if (wifiState != WifiState.connected) {
					wifiState = WifiState.connected;					
					updateConnectionState();
				}
				break;
			case OBTAINING_IPADDR:
				wifiState = WifiState.obtainIp;				
				break;
			default:
				break;
			}
		}
	}

	final void handleWifiState(int wifi_state) {
		switch (wifi_state) {
		// Only the disabled state is handled; other radio states leave wifiState unchanged.
		case WifiManager.WIFI_STATE_DISABLED:
			wifiState = WifiState.disable;			
			notifyWifiDisabled();
			break;
		default:
			break;
		}
	}

	private int getSecurityType(ScanResult scanResult) {

		// WEP is tested before PSK, and PSK before EAP, so a capability string with several of
		// these gets the first match.
		if (scanResult.capabilities.contains("WEP")) {
			return 1;
		} else if (scanResult.capabilities.contains("PSK")) {
			return 2;
		} else if (scanResult.capabilities.contains("EAP")) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Returns null for EAP networks. For WEP and PSK networks, pre_shared_key must be non-null.
	 */
	WifiConfiguration createConfiguration(ScanResult result,
			String pre_shared_key) {

		WifiConfiguration config = new WifiConfiguration();

		config.SSID = convertToQuotedString(result.SSID);
		switch (getSecurityType(result)) {
		case 0:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 1:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			if (pre_shared_key.length() == 0) {
				break;
			}

			int length = pre_shared_key.length();
			// WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
			if (length == 10 || length == 26 || length == 58) {
				// WEP-40, WEP-104, and some vendors using 256-bit WEP
				// (WEP-232?)
				if (pre_shared_key.matches("[0-9A-Fa-f]*")) {
					// Hex keys of exactly 10, 26 or 58 characters are stored raw; any other key is
					// quoted and taken as ASCII text.
					config.wepKeys[0] = pre_shared_key;
				} else {
					config.wepKeys[0] = '"' + pre_shared_key + '"';
				}
			} else {
				config.wepKeys[0] = '"' + pre_shared_key + '"';
			}
			break;
		case 2:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// WPA-PSK WPA2-PSK 802.11i-PSK
			if (pre_shared_key.length() != 0) {
				// Exactly 64 hex characters are stored as a raw key; anything else is quoted as a
				// passphrase.
				if (pre_shared_key.matches("[0-9A-Fa-f]{64}"))
					config.preSharedKey = pre_shared_key;
				else
					config.preSharedKey = '"' + pre_shared_key + '"';
			}
			break;
		default:
			config = null;
			break;
		}
		return config;
	}

	private boolean connectNetwork(ScanResult scanResult,
			String pre_shared_key, boolean hasSelectWifi) {
		boolean isOK = false;		
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		
		if ((configs != null) && wifiManager.isWifiEnabled()) {

			WifiInfo wifiInfo = null;

			// Set to auth before any join attempt; the true result only means a join was started
			// or is not needed.
			wifiState = WifiState.auth;
			wifiInfo = wifiManager.getConnectionInfo();
			isOK = true;

			// A network id of -1 means no current connection, so the code falls through to
			// joining.
			if (wifiInfo.getNetworkId() == -1) {
				// not connected
			} else if ((scanResult.BSSID != null && scanResult.BSSID
					.equals(wifiInfo.getBSSID()))
					|| (((scanResult.BSSID == null) && scanResult.SSID != null) && replaceApSSID(scanResult.SSID)
							.equals(replaceApSSID(wifiInfo.getSSID())))) {
				// connected;
				return isOK;
			}

			WifiConfiguration config = null;

			// check configure exists?
			for (WifiConfiguration iConf : configs) {
				// Reuses a saved network with the same SSID, compared with quotes stripped,
				// instead of adding a duplicate.
				if(replaceApSSID(scanResult.SSID).equals(replaceApSSID(iConf.SSID))){
					config = iConf;
					break;
				}
			}

			// no
			if (config == null) {
				config = createConfiguration(scanResult, pre_shared_key);

				if (config == null)
					return false;

				// addNetwork returns the new id, which enableNetwork needs.
				config.networkId = wifiManager.addNetwork(config);
			}

			// Passing true disables the other saved networks so the device joins this one.
			wifiManager.enableNetwork(config.networkId, true);
		}

		// False when there is no saved-network list, Wi-Fi is off, or no configuration can be
		// built (EAP).
		return isOK;
	}

	public static String convertToQuotedString(String s) {

		// Null or empty input gives "", never null.
		if (TextUtils.isEmpty(s))
			return "";

		int len = s.length() - 1;

		if (len < 0) {
			return s;
		}

		// Adds quotes unless the string both starts and ends with one, e.g. abc becomes "abc" and
		// "abc" is returned unchanged.
		if (s.charAt(0) != '"' || s.charAt(len) != '"') {
			return '"' + s + '"';
		}
		return s;
	}

}
