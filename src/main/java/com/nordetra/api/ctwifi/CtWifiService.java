/*
 * Runs as a bound, sticky Android service that owns one CtWifiApi and exposes it to clients
 * through a Binder implementing IService. onCreate loads the notification strings, creates and
 * initialises the api, tries to enter the foreground, then posts a "disconnected" status notice.
 * Binder calls forward to the api, and a login result of 0 or any logout replaces that notice
 * under NOTIFY_ID. The protected static fields hold the notice icon, target activity and texts,
 * shared across instances, and onLoadData fills only the text fields that are still null.
 */
package com.nordetra.api.ctwifi;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;

public class CtWifiService extends Service{

	public static final String LOGIN_STATUS_ACTION = "com.nordetra.android.ctwifi.LOGIN_STATUS";
	public static final String LOGIN_RESULT_ACTION = "com.nordetra.android.ctwifi.LOGIN_RESULT";
	public static final String LOGOUT_STATUS_ACTION = "com.nordetra.android.ctwifi.LOGOUT_STATUS";
	public static final String CONNECTIONLOST_ACTION = "com.nordetra.android.ctwifi.CONNECTIONLOST";
	public static final String LICENCE_STATUS_ACTION = "com.nordetra.android.ctwifi.LICENCE_STATUS";


	public static final String EXTRA_CODE				="CODE";
	public static final String EXTRA_STEP_CURRENT	="STEP_CUR";
	public static final String EXTRA_STEP_TOTAL		="STEP_TOT";
	

	/**
	 * Id of the status notice; every showNotification call posts under it, so each new notice
	 * replaces the last one.
	 */
	protected static int NOTIFY_ID = 315433;
	/**
	 * Activity class opened when the notice is tapped; while null the notice carries an empty
	 * intent.
	 */
	protected static Class INT_ACT = null;
	/**
	 * Icon for the disconnected state; ICON_NOTIFY is used once logged in.
	 */
	protected static int ICON_NOTIFY_GRAY = android.R.drawable.stat_sys_warning;
	protected static int ICON_NOTIFY = android.R.drawable.stat_sys_warning;

	protected static String STR_APPNAME = null;
	protected static String MSG_WELCOME = null;
	protected static String MSG_CONNECTED = null;
	protected static String MSG_DISCONNECTED = null;
	protected static String MSG_CONNECTIONLOST = null;
	
	
	private NotificationManager notificationManager;
	
	/**
	 * Contract handed to clients from onBind; each call is served by ServiceBinder against the
	 * service's single api instance.
	 */
	public interface IService{
		public int login(String user, String password, int dac);
		public void logout(int timeout);
		public boolean isLogined();
		public int getLoginTime();
		public int getTimeLeft();
		public String getStatusMsg(int cause);
		public CtWifiApi getApi();
		public void init(Context context,CtWifiApi.IDialerListener listener);
		public void release();
	}
	
	private class ServiceBinder extends Binder implements IService {

		@Override
		public int login(String user, String password, int dac) {
			// A result of 0 is treated as a successful login and switches the notice to the
			// connected icon and text; any other code is returned without touching the notice.
			int resp= api.login(user, password, dac);
			if (resp == 0)
				showConnectedNotice();
			return resp;
		}

		@Override
		public void logout(int timeout) {
			if (api != null){
				// The disconnected notice is shown right after logout returns, whatever the logout
				// outcome was.
				api.logout(timeout);
				showDisconnectedNotice();
			}
		}

		/**
		 * This and the getters below return a sentinel (-1, false or null) while api is null, i.e.
		 * before onCreate has run.
		 */
		public int getLoginTime(){
			if (api == null)
				return -1;
			
			return api.getLoginTime();
		}
		
		public int getTimeLeft(){
			if (api == null)
				return -1;
			
			return api.getTimeLeft();
		}
		
		public boolean isLogined(){
			if (api == null)
				return false;
			
			return api.isLogined();
		}
		
		public String getStatusMsg(int cause){
			if (api == null)
				return null;
			
			return api.getStatusMsg(cause);
		}
		
		public CtWifiApi getApi(){
			return api;
		}

		@Override
		public void init(Context context, CtWifiApi.IDialerListener listener) {
			if (api != null)
				api.init(context, listener);
		}

		@Override
		public void release() {
			if (api != null)
				api.release();
		}

	}
	
	private ServiceBinder binder = new ServiceBinder();
	private CtWifiApi api;
	
	public CtWifiService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false tells the system not to call onRebind when clients bind again later.
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is ignored.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		
		// Must run before showNotification, which reads the strings this loads.
		onLoadData();
		
		api = new CtWifiApi();
		api.init(this, new DialerListener(this));
		
		// Fetched before the foreground attempt because the catch branch below posts through it.
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		try {
		    // startForeground is looked up by reflection; if the lookup or call throws, a blank
		    // notification with id 0 is posted instead.
		    Method mStartForeground = getClass().getMethod("startForeground", int.class, Notification.class);
		    mStartForeground.invoke(this, Integer.valueOf(0), new Notification());
	    } catch (Exception e) {
	    	notificationManager.notify(0, new Notification());
	    }
		
		showNotification(false);
	}

	@Override
	public void onDestroy() {
		// Only the status notice is cancelled here; the id 0 notice from onCreate is removed by
		// stopForeground(true) or, if that path throws, by the catch branch.
		notificationManager.cancel(NOTIFY_ID);
	    try {
	    	if (api != null)
				api.release();
		    Method mStopForeground = getClass().getMethod("stopForeground", new Class[] {boolean.class});
		  	mStopForeground.invoke(this, new Object[]{true});
		} catch (Exception e) {        
			notificationManager.cancel(0);
		}
	}
	
	protected void onLoadData(){
		
		ResourceBundle cr = null;
		try {
			// Bundle for the device locale; if that lookup throws, the Chinese bundle is loaded
			// instead.
			cr = ResourceBundle.getBundle("com.nordetra.api.ctwifi.res.ctwifi_service",getResources().getConfiguration().locale);
		} catch (Exception e) {
			e.printStackTrace();
			cr = ResourceBundle.getBundle("com.nordetra.api.ctwifi.res.ctwifi_service",Locale.CHINESE);
		}
		
		// Each value is loaded only while still null, so a value already set is kept.
		if (MSG_WELCOME == null)
			MSG_WELCOME = cr.getString("notify_welcome");
		
		if (MSG_CONNECTED == null)
			MSG_CONNECTED = cr.getString("notify_connected");
		
		if (MSG_DISCONNECTED == null)
			MSG_DISCONNECTED = cr.getString("notify_disconnected");
		
		if (MSG_CONNECTIONLOST == null)
			MSG_CONNECTIONLOST = cr.getString("notify_connectionlost");
		
		if (STR_APPNAME == null)
			STR_APPNAME = cr.getString("app_name");
		
	}
	
	private void showConnectedNotice(){
		showNotification(true);
	}

	private void showDisconnectedNotice(){
		showNotification(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void showNotification(boolean conn){

        Intent myIntent = new Intent();
		if (INT_ACT != null)
			myIntent.setClass(CtWifiService.this, INT_ACT);
			
		// a custom icon makes the notice non-clearable
		boolean customIcon = (ICON_NOTIFY != android.R.drawable.stat_sys_warning);
			
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Connected: ticker and text are MSG_CONNECTED with ICON_NOTIFY; disconnected: ticker
        // MSG_WELCOME, text MSG_DISCONNECTED, icon ICON_NOTIFY_GRAY.
        Notification notice = new Notification.Builder(this)
        							.setTicker((conn)?MSG_CONNECTED:MSG_WELCOME)
        							.setContentTitle(STR_APPNAME)
        							.setContentText((conn)?MSG_CONNECTED:MSG_DISCONNECTED)
        							.setSmallIcon((conn)?ICON_NOTIFY:ICON_NOTIFY_GRAY)
        							.setWhen(System.currentTimeMillis())
        							.setContentIntent(pendingIntent)
        							.getNotification();

        // Without a custom icon the notice uses FLAG_AUTO_CANCEL, so it goes away when tapped.
        notice.flags |= (customIcon) ? Notification.FLAG_NO_CLEAR : Notification.FLAG_AUTO_CANCEL;

        // Send the notification.
        notificationManager.notify(NOTIFY_ID, notice);
	}
	
}
