/*
 * Sends encrypted requests to the ad backend and reports each outcome on the main thread. Every
 * public method pairs one parameter type with one fixed endpoint and hands off to sendRequest.
 * sendRequest makes a fresh password, turns the parameters and the password into access_data and
 * access_key with CryptoUtil, and runs the call on a shared thread pool. The reply's JSON code
 * field decides the outcome: 200 passes the data string to the callback's i method. Any other
 * code, or any exception, goes to its a method, with -1 for local failures.
 */
package com.pingan.cp.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingan.cp.sdk.AdSDK;
import com.pingan.cp.sdk.params.AdInfoParams;
import com.pingan.cp.sdk.params.AppInfoParams;
import com.pingan.cp.sdk.params.BaseParams;
import com.pingan.cp.sdk.params.FeedsParams;
import com.pingan.cp.sdk.params.LocalInfoParams;
import com.pingan.cp.sdk.params.TokenDataParams;
import com.pingan.cp.sdk.params.UserTokenParams;
import com.tendcloud.tenddata.cc;
import com.tendcloud.tenddata.cj;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AdApi {

    /**
     * HOST is chosen once, when the class initialises, so AdSDK's test-API flag must be set before
     * AdApi is first touched; later changes have no effect on any URL below.
     */
    private static final String HOST = AdSDK.getTestApi()
            ? "https://test.adsdk.example:49443"
            : "https://adsdk.example";

    private static final String BANNERS_URL = String.format("%s%s", HOST, "/sdk/api/getBanners");
    private static final String BANNER_RESULT_URL = String.format("%s%s", HOST, "/sdk/api/bannerResult");

    private static final String ACCESS_DATA_URL = String.format("%s%s", HOST, "/sdk/api/accessData");
    private static final String DEEP_LINK_URL = String.format("%s%s", HOST, "/sdk/api/getDeepLink");
    private static final String APP_START_URL = String.format("%s%s", HOST, "/sdk/api/appStartData");
    private static final String APP_EVENT_URL = String.format("%s%s", HOST, "/sdk/api/appEventData");

    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent requests do not
     * wait behind each other.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A null callback drops the error silently; otherwise delivery is always deferred through the
     * handler, even when called from the main thread.
     */
    private static void notifyError(final int code, final Throwable t, final cc.a callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.a(code, t);
                }
            });
        }
    }

    public static void postAccessData(UserTokenParams value, final cc.a callback) {
        sendRequest(ACCESS_DATA_URL, value, callback);
    }

    public static void postBannerResult(TokenDataParams value, cc.a callback) {
        sendRequest(BANNER_RESULT_URL, value, callback);
    }

    public static void getBanners(FeedsParams value, cc.a callback) {
        sendRequest(BANNERS_URL, value, callback);
    }

    public static void postEventData(AppInfoParams value, cc.a callback) {
        sendRequest(APP_EVENT_URL, value, callback);
    }

    public static void postAppStartData(AdInfoParams value, cc.a callback) {
        sendRequest(APP_START_URL, value, callback);
    }

    public static void getDeepLink(LocalInfoParams value, cc.a callback) {
        sendRequest(DEEP_LINK_URL, value, callback);
    }

    private static void sendRequest(final String url, final BaseParams value, final cc.a callback) {
        cj.d(false, "url: %s", url);

        // A new password for every request; it reaches the server only inside access_key, so both
        // values must come from this same password.
        String password = CryptoUtil.getPassword();
        String data = null;
        String keyText = null;
        try {
            data = CryptoUtil.encryptParams(value, password);
            keyText = CryptoUtil.encodeAccessKey(password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Either value stays null if CryptoUtil threw, and then no request is made; the callback
        // gets -1 instead.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(keyText)) {
            final String _data = data;
            final String _key = keyText;

            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The two encoded strings go out under the names access_data and
                        // access_key; the String result is parsed below as a JSON object.
                        String result = cc.a(url)
                                .a(2)
                                .a("access_data", _data)
                                .a("access_key", _key)
                                .b(3)
                                .a();
                        cj.d(false, "Response: %s", result);

                        JSONObject obj = NBSJSONObjectInstrumentation.init(result);
                        // getInt throws if code is missing or not numeric, which lands in the
                        // catch and reports -1.
                        int code = obj.getInt("code");
                        if (200 != code) {
                            String msg = obj.optString("msg");
                            notifyError(code, new RuntimeException(msg), callback);
                        } else {
                            // optString gives "" when data is absent, so a 200 reply can deliver
                            // an empty string to the callback.
                            String data = obj.optString("data");
                            notifySuccess(data, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure during the call or the parsing is reported with code -1 and
                        // the exception itself.
                        notifyError(-1, e, callback);
                    }
                }
            });
        } else {
            notifyError(-1, new RuntimeException("Request params error."), callback);
        }
    }

    /**
     * Mirrors notifyError: a null callback drops the result; otherwise i(value) runs later on the
     * main thread.
     */
    private static void notifySuccess(final String value, final cc.a callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.i(value);
                }
            });
        }
    }
}
