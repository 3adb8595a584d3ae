/*
 * Turns each CtWifiApi callback into one broadcast through the given context. Login steps carry
 * current and total, results carry the code, and a lost connection carries no extras. No state is
 * kept, so broadcasts go out in callback order.
 */
package com.nordetra.api.ctwifi;

import android.content.Context;
import android.content.Intent;

/**
 * Reports the dialer's progress as the broadcasts that CtWifiService declares.
 */
public class DialerListener implements CtWifiApi.IDialerListener {
	/**
	 * Only used to send broadcasts; the service test passes the Application.
	 */
	private final Context context;

	public DialerListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLoginStep(int current, int total) {
		context.sendBroadcast(new Intent(CtWifiService.LOGIN_STATUS_ACTION)
				.putExtra(CtWifiService.EXTRA_STEP_CURRENT, current)
				.putExtra(CtWifiService.EXTRA_STEP_TOTAL, total));
	}

	@Override
	public void onLoginResult(int code) {
		context.sendBroadcast(new Intent(CtWifiService.LOGIN_RESULT_ACTION).putExtra(CtWifiService.EXTRA_CODE, code));
	}

	@Override
	public void onLogoutResult(int code) {
		context.sendBroadcast(new Intent(CtWifiService.LOGOUT_STATUS_ACTION).putExtra(CtWifiService.EXTRA_CODE, code));
	}

	@Override
	public void onConnectionLost() {
		context.sendBroadcast(new Intent(CtWifiService.CONNECTIONLOST_ACTION));
	}
}
