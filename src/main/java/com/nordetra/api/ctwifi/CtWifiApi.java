/*
 * Logs in, logs out and queries status, all hinging on sessionId: login sets it only when the post
 * answers 0, while logout and a rejected status query clear it. Every reply passes through parse
 * and then code, so no reply, a non-200 answer or a body without "result" all become -1. init must
 * run first, because it builds the shared requester. logout builds its own requester with the
 * caller's timeout.
 */
package com.nordetra.api.ctwifi;

import android.content.Context;

import com.nordetra.wifi.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Logs this device in and out of the ChinaNet portal. The portal answers in key=value text with a
 * "result" code: 0 for success, else the code that getStatusMsg explains; -1 is an unreachable
 * portal.
 */
public class CtWifiApi {

	public interface IDialerListener {
		void onLoginStep(int current, int total);

		void onLoginResult(int code);

		void onLogoutResult(int code);

		void onConnectionLost();
	}

	private static final String BUNDLE = "com.nordetra.api.ctwifi.res.ctwifi_service";
	/**
	 * Matches the three step calls in login, so a full run reports 1/3, 2/3 and 3/3.
	 */
	private static final int LOGIN_STEPS = 3;
	private static final int NOT_REACHED = -1;
	/**
	 * Reported by logout when no session is held, in which case no request is sent.
	 */
	private static final int NO_SESSION = 4;

	/**
	 * Field initializers run in order, so res is loaded before portalUrl reads from it. A missing
	 * bundle or key throws during construction.
	 */
	private final ResourceBundle res = ResourceBundle.getBundle(BUNDLE);
	private final String portalUrl = res.getString("portal_url");
	private IDialerListener listener;
	private HttpRequester requester;
	private String sessionId;

	public void init(Context context, IDialerListener listener) {
		this.listener = listener;
		requester = new HttpRequester(portalUrl, HttpUtil.CONNECT_TIMEOUT_DEFAULT,
				HttpUtil.SOCKET_TIMEOUT_DEFAULT, true);
	}

	/**
	 * Reaches the login page through the portal's redirects, posts the account to it and keeps
	 * the session the portal opens.
	 */
	public int login(String user, String password, int dac) {
		step(1);
		// With true, the GET follows the portal's refresh redirects to the login page, as HttpTest
		// shows. That page's "action" and "ticket" then feed the form.
		Map<String, String> page = parse(requester.get("/", true));
		int code = code(page);
		// Any other code, including -1 for an unreachable portal, skips the post and steps 2 and
		// 3, so only 1/3 is reported before the result.
		if (code == 0) {
			step(2);
			List<HttpUtil.NameValuePairPar> form = new ArrayList<HttpUtil.NameValuePairPar>();
			form.add(new HttpUtil.NameValuePairPar("user", user));
			form.add(new HttpUtil.NameValuePairPar("password", password));
			form.add(new HttpUtil.NameValuePairPar("dac", String.valueOf(dac)));
			form.add(new HttpUtil.NameValuePairPar("ticket", page.get("ticket")));
			Map<String, String> reply = parse(requester.post(page.get("action"), form, false));
			step(3);
			code = code(reply);
			// A refused login leaves any earlier sessionId as it was.
			if (code == 0)
				sessionId = reply.get("session");
		}
		if (listener != null)
			listener.onLoginResult(code);
		return code;
	}

	public void logout(int timeout) {
		int code = NO_SESSION;
		if (sessionId != null) {
			List<HttpUtil.NameValuePairPar> form = new ArrayList<HttpUtil.NameValuePairPar>();
			form.add(new HttpUtil.NameValuePairPar("session", sessionId));
			// A fresh requester is built so the caller's timeout applies to both connect and read,
			// without touching the shared one.
			HttpRequester r = new HttpRequester(portalUrl, timeout, timeout, true);
			code = code(parse(r.post("/logout", form, false)));
			// The session is dropped whatever the portal answered, even -1.
			sessionId = null;
		}
		if (listener != null)
			listener.onLogoutResult(code);
	}

	public boolean isLogined() {
		// Each call sends a status request, and a session the portal has ended also fires
		// onConnectionLost.
		return status() != null;
	}

	/**
	 * Seconds since login, or -1 when not logged in.
	 */
	public int getLoginTime() {
		Map<String, String> status = status();
		return status == null ? -1 : Integer.parseInt(status.get("loginTime"));
	}

	/**
	 * Seconds the account has left, or -1 when not logged in.
	 */
	public int getTimeLeft() {
		Map<String, String> status = status();
		return status == null ? -1 : Integer.parseInt(status.get("timeLeft"));
	}

	public String getStatusMsg(int code) {
		String key = "status_" + code;
		// Example: code 42 has no "status_42" key, so the result is the status_unknown text plus "
		// 42", which the service test expects as "Unknown status 42".
		return res.containsKey(key) ? res.getString(key) : res.getString("status_unknown") + " " + code;
	}

	public void release() {
		if (requester != null)
			requester.release();
		// After release, init must run again before login or a status query.
		requester = null;
		listener = null;
	}

	/**
	 * The portal's status of this session, or null without one. A session the portal no longer
	 * holds is dropped and reported as lost.
	 */
	private Map<String, String> status() {
		if (sessionId == null)
			return null;
		Map<String, String> status = parse(requester.get("/status?session=" + sessionId, false));
		int code = code(status);
		if (code != 0) {
			// -1 means the portal was not reached, which keeps the session, so an outage alone
			// does not log the user out.
			if (code != NOT_REACHED) {
				sessionId = null;
				if (listener != null)
					listener.onConnectionLost();
			}
			return null;
		}
		return status;
	}

	private void step(int current) {
		if (listener != null)
			listener.onLoginStep(current, LOGIN_STEPS);
	}

	private static Map<String, String> parse(HttpRequester.HttpResult result) {
		if (result == null || result.getCode() != 200)
			return null;
		try {
			// Splits on & and =, and a repeated key keeps its last value, as HttpTest shows.
			return HttpRequester.parseMap(result.getBodyText(), "&", "=", String.class, String.class, null, true);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static int code(Map<String, String> reply) {
		if (reply == null || reply.get("result") == null)
			return NOT_REACHED;
		return Integer.parseInt(reply.get("result"));
	}
}
