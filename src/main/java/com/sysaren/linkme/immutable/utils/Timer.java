/*
 * Runs a countdown of count seconds on a View, such as a resend-code button. startTimer writes the
 * boot-relative start time into SharedPreferences and posts a runnable on the view. Each run
 * recomputes the seconds left from that stored time, reports them through the callback and reposts
 * itself after one second. At zero it re-enables the view and fires onTimeUp. Because the start
 * time is persisted, any Timer reading the same preferences counts from the last start.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public class Timer {
	private Context context;
	private static final String PREFERENCES_NAME = "link_me_config";
	private static final String KEY_SEND_MESSAGE_CODE_TIME = "send_message_code_time";
	private int count = 60;
	private View view;

	public Timer(Context context, Handler handler, View view, int count) {
		this.context = context;
		this.view = view;
		this.count = count;
	}

	public Timer(Context context, View view, int count) {
		this.context = context;
		this.view = view;
		this.count = count;
	}

	/**
	 * If no callback is set, the runnable neither reports nor reposts, so the countdown stops
	 * silently.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			long time = getLeftTime();
			if (timeUpCallBack != null) {
				timeUpCallBack.onTiming(time);
				if (time <= 0) {
					stopTimer();
					timeUpCallBack.onTimeUp();
				} else {
					view.postDelayed(this,1000);
				}
			}
		}
	};


	private OnTimeCallBack timeUpCallBack;

	public void setTimeUpCallBack(OnTimeCallBack timeUpCallBack) {
		this.timeUpCallBack = timeUpCallBack;
	}


	public void startTimer() {
		// The start time must be saved before posting, or the first run would read the previous
		// start.
		saveSendMessageCodeTime(context, SystemClock.elapsedRealtime());
		view.setEnabled(false);
		view.setClickable(false);
		view.post(runnable);
	}

	public void startTimer(boolean enable) {
		saveSendMessageCodeTime(context, SystemClock.elapsedRealtime());
		view.setEnabled(enable);
		view.setClickable(enable);
		view.post(runnable);
	}

	public void stopTimer() {
		view.setEnabled(true);
		view.removeCallbacks(runnable);
		view.setClickable(true);
	}



	private long getLeftTime(){
		long time = getSendMessageCodeTime(context);
		// elapsedRealtime restarts at boot, so a stored value from before a reboot gives a
		// negative difference, and 0 seconds are reported as left. With count 60 and 15.9 s
		// elapsed, 15 whole seconds give 45.
		time = SystemClock.elapsedRealtime() - time;
		long leftTime = 0;
		if (time >= 0) {
			time = time / 1000;
			leftTime = Math.max(0, count - time);
		}
		return leftTime;
	}

	public static void saveSendMessageCodeTime(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(KEY_SEND_MESSAGE_CODE_TIME, time);
		// commit writes synchronously, so the runnable posted right after reads the new value.
		edit.commit();
	}

	public static long getSendMessageCodeTime(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(KEY_SEND_MESSAGE_CODE_TIME, 0);
	}

	public interface OnTimeCallBack {
		public void onTiming(long time);
		public void onTimeUp();
	}
}
