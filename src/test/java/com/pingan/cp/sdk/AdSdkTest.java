/*
 * Checks the SDK against a local AdServer that is opened before every test and stopped after it.
 * Each AdApi call must answer on the main looper, and a refused call must pass on the server's
 * code and message. Marketing URLs must carry an encrypted key and an installed flag, the
 * preference stores must round-trip results and events, and request params must merge user, device
 * and request values. The setup builds a user with an id, a GPS position and an age tag, and
 * several assertions read these back. Every network call goes through call, which folds the answer
 * into one string and polls the main looper until it arrives.
 */
package com.pingan.cp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.pingan.cp.sdk.api.AdApi;
import com.pingan.cp.sdk.api.CryptoUtil;
import com.pingan.cp.sdk.bean.AdCache;
import com.pingan.cp.sdk.bean.AdData;
import com.pingan.cp.sdk.bean.UserInfo;
import com.pingan.cp.sdk.bean.UserTag;
import com.pingan.cp.sdk.params.AdInfoParams;
import com.pingan.cp.sdk.params.AdResultParams;
import com.pingan.cp.sdk.params.AdStatsParams;
import com.pingan.cp.sdk.params.AppInfoParams;
import com.pingan.cp.sdk.params.FeedsParams;
import com.pingan.cp.sdk.params.LocalInfoParams;
import com.pingan.cp.sdk.params.TokenDataParams;
import com.pingan.cp.sdk.params.UserTokenParams;
import com.pingan.cp.sdk.parser.AdResponseParser;
import com.pingan.cp.sdk.store.SdkPreferences;
import com.pingan.cp.sdk.sync.BannerDataStore;
import com.pingan.cp.sdk.sync.EventDataStore;
import com.tendcloud.tenddata.cc;
import com.tendcloud.tenddata.cd;
import com.tendcloud.tenddata.ch;
import com.tendcloud.tenddata.ck;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private UserInfo user;

    @Before
    public void start() throws Exception {
        server = new AdServer(49443, System.getProperty("test.tls.keystore"), System.getProperty("test.tls.password"));
        AdSDK.init(app, "pawificy-demo", "qd-1", true, true);
        user = new UserInfo();
        user.id = "user-1";
        // Longitude comes first, so the params join the two values as "121.5,31.2" in the gps
        // field.
        user.longitude = 121.5;
        user.latitude = 31.2;
        user.tag = new UserTag();
        user.tag.age = 30;
    }

    @After
    public void stop() {
        // Each test's setup opens a new server on the same port 49443, so the current one has to
        // be stopped here.
        server.stop();
    }

    /** The callback's code (200 on success), its data or msg, and whether it ran on the main thread. */
    private static String call(Consumer<cc.a> request) throws Exception {
        // A one-element array lets the anonymous methods hand back a value that the enclosing
        // method can read. Null means no answer has come yet.
        final String[] result = new String[1];
        request.accept(new cc.a() {
            public void a(int code, Throwable t) {
                // Produces strings such as "1001 unknown appId: nope true", which is the form the
                // refused-call test compares against.
                result[0] = code + " " + t.getMessage() + " " + (Looper.myLooper() == Looper.getMainLooper());
            }

            public void i(String data) {
                result[0] = "200 " + data + " " + (Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // Polls for up to 500 × 20 ms, about 10 s. If nothing answered in that time it returns
        // null, and the caller's assertion then fails.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void eachCallIsAnsweredOnTheMainThread() throws Exception {
        String access = call(c -> AdApi.postAccessData(new UserTokenParams("t0", "d0", user), c));
        // The token must be 36 hex digits and hyphens, and the server must echo the user id that
        // was sent in UserTokenParams.
        assertTrue(access, access.matches("200 \\{\"token\":\"[-0-9a-f]{36}\",\"userId\":\"user-1\"} true"));
        // Splitting on spaces works because this compact JSON contains none. Element 1 is the data
        // between the code and the main-thread flag.
        String token = new JSONObject(access.split(" ")[1]).getString("token");
        // A result posted with the token just issued is recorded. The refused-call test shows that
        // a made-up token gets 1003 instead.
        assertEquals("200 {\"recorded\":1} true", call(c -> AdApi.postBannerResult(new TokenDataParams(token, "[]"), c)));
        assertEquals("200 {\"recorded\":1} true", call(c -> AdApi.postEventData(new AppInfoParams("click"), c)));
        // The server counts events within one test, so the second event answers 2. A fresh server
        // for each test keeps this count from carrying over.
        assertEquals("200 {\"recorded\":2} true", call(c -> AdApi.postEventData(new AppInfoParams("show"), c)));
        assertEquals("200 {\"recorded\":1} true", call(c -> AdApi.postAppStartData(new AdInfoParams("start", "AD-1001", "qd"), c)));
        assertEquals("200 {\"deepLink\":\"pawificy:\\/\\/wifi\\/open\"} true", call(c -> AdApi.getDeepLink(new LocalInfoParams("0"), c)));

        // The banner answer is encrypted, so only its main-thread flag is checked as a string.
        // Element 1 is decrypted and parsed below.
        String banners = call(c -> AdApi.getBanners(new FeedsParams(user, 3), c));
        assertTrue(banners.endsWith(" true"));
        AdCache cache = new AdResponseParser().parseResponse(CryptoUtil.decryptResponse(banners.split(" ")[1]));
        // The banner answer reuses the token that postAccessData returned as the cache key, and it
        // gives 600 as savedTime.
        assertEquals(token, cache.cacheKey);
        assertEquals(600, cache.savedTime);
        assertTrue(cache.expireTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Free Wi-Fi week", cache.bannerAds.get(0).adTitle);
        assertEquals("Check-in bonus", cache.eventAds.get(0).adTitle);
        assertEquals("Travel deals", cache.ads.get(0).adTitle);
        // Ad keys arrive encrypted. decryptData recovers the plain key, which is the same AD-1001
        // that was posted with postAppStartData.
        assertEquals("AD-1001", CryptoUtil.decryptData(cache.bannerAds.get(0).adKey));
    }

    @Test
    public void refusedCallsGiveTheServersCodeAndMsg() throws Exception {
        // The server rejects an unknown app id with 1001, and call turns that into code, message
        // and main-thread flag.
        assertEquals("1001 unknown appId: nope true", call(c -> AdApi.getBanners(new FeedsParams("nope"), c)));
        assertEquals("1003 unknown token true", call(c -> AdApi.postBannerResult(new TokenDataParams("forged", "[]"), c)));
    }

    @Test
    public void marketingUrlCarriesTheEncryptedKeyAndWhetherTheAppIsInstalled() throws Exception {
        // Parses two ads with no network call. The first has a deep link and the second has none,
        // so both branches of getMarketingUrl are covered.
        AdData ad = new AdResponseParser().parseResponse("{\"token\":\"t\",\"adData\":[{\"adKey\":\"AD-7\","
                + "\"marketingUrl\":\"https://ads.example/m/7\",\"deepLink\":\"travel://deals\"},{\"adKey\":\"AD-8\","
                + "\"marketingUrl\":\"https://ads.example/m/8\"}]}").ads.get(0);
        Uri url = Uri.parse(ad.getMarketingUrl());
        assertEquals("https://ads.example/m/7", url.buildUpon().clearQuery().build().toString());
        assertEquals("2", url.getQueryParameter("installed"));
        // access_key must Base64-decode to exactly 128 bytes, and access_data must not be empty.
        assertTrue(Base64.decode(url.getQueryParameter("access_key"), Base64.DEFAULT).length == 128);
        assertTrue(url.getQueryParameter("access_data").length() > 0);

        ResolveInfo travel = new ResolveInfo();
        travel.activityInfo = new ActivityInfo();
        travel.activityInfo.packageName = "com.example.travel";
        travel.activityInfo.name = "Deals";
        // Registering an activity for the deep link's VIEW intent makes the same ad object report
        // installed=1 on its next call. So the flag is worked out each time getMarketingUrl runs,
        // not once when the ad is parsed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse("travel://deals")), travel);
        assertEquals("1", Uri.parse(ad.getMarketingUrl()).getQueryParameter("installed"));
        // An ad without a deep link gets its marketing URL back unchanged, with no query
        // parameters added.
        assertEquals("https://ads.example/m/8", new AdResponseParser().parseResponse("{\"token\":\"t\",\"adData\":"
                + "[{\"adKey\":\"AD-8\",\"marketingUrl\":\"https://ads.example/m/8\"}]}").ads.get(0).getMarketingUrl());
    }

    @Test
    public void storesKeepResultsAndEventsInThePreferences() {
        // Storing an empty event string must load as an empty list, not fail.
        SdkPreferences.getInstance().setEventData("");
        assertEquals(0, EventDataStore.getInstance().loadEvents().size());
        AdResultParams result = new AdResultParams();
        result.appId = "pawificy-demo";
        result.adKey = "k1";
        result.result = "shown";
        // The copy constructor carries over appId and result, so the two saved results differ only
        // in adKey.
        AdResultParams second = new AdResultParams(result);
        second.adKey = "k2";
        BannerDataStore.getInstance().saveBanners(List.of(result, second));
        AdStatsParams event = new AdStatsParams();
        event.adKey = "k3";
        event.showTimes = "2";
        EventDataStore.getInstance().saveEvents(List.of(event));

        List<AdResultParams> banners = BannerDataStore.getInstance().loadBanners();
        assertEquals(2, banners.size());
        assertEquals("k2", banners.get(1).adKey);
        assertEquals("shown", banners.get(1).result);
        // toString joins four fields with &, and appId is one of them.
        assertEquals(4, banners.get(1).toString().split("&").length);
        assertTrue(banners.get(1).toString().contains("appId=pawificy-demo"));
        assertEquals("2", EventDataStore.getInstance().loadEvents().get(0).showTimes);
        // The banner store keeps its results in the preferences as a JSON array string.
        assertTrue(SdkPreferences.getInstance().getBannerResultData().startsWith("[{"));
    }

    @Test
    public void paramsMergeUserDeviceAndRequestValues() throws Exception {
        Locale locale = Locale.getDefault();
        // An Arabic default locale is set while the params are built, yet startTime must still be
        // 14 ASCII digits. The finally block restores the previous locale so later tests are not
        // affected.
        Locale.setDefault(new Locale("ar"));
        JSONObject feeds;
        try {
            feeds = new JSONObject(new FeedsParams(user, 5).toJsonString());
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(feeds.getString("startTime").matches("\\d{14}"));
        assertEquals(30, feeds.getJSONObject("userTag").getInt("age"));
        assertEquals("121.5,31.2", feeds.getString("gps"));
        assertEquals("5", feeds.getString("feedsNum"));
        // isTest and qdDeviceId reflect the arguments given to AdSDK.init in the setup.
        assertEquals("1", feeds.getString("isTest"));
        assertEquals("qd-1", feeds.getString("qdDeviceId"));
        // The expected deviceId is rebuilt here from "3" and the three device values joined with
        // "-". This pins both the prefix and the order of the three values.
        assertEquals("3" + ck.c(ch.e(app) + "-" + ch.r(app) + "-" + ch.f(app)), feeds.getString("deviceId"));

        String password = CryptoUtil.getPassword();
        // Base64-decodes the output of encryptParams and passes it to cd.a with the same password
        // and the two SdkConstants values. The UTF-8 result must be the request JSON.
        JSONObject sent = new JSONObject(new String(cd.a(Base64.decode(CryptoUtil.encryptParams(
                new UserTokenParams("t1", "[1,2]", user), password), Base64.DEFAULT), password,
                SdkConstants.PARAMS_SECRET, SdkConstants.IV_SECRET), "UTF-8"));
        assertEquals("t1", sent.getString("token"));
        assertEquals(2, sent.getJSONArray("data").length());
        assertEquals("user-1", sent.getString("userId"));
        // deviceType and screenWidth were never set by the test, so encryptParams adds device
        // fields alongside the token, data and userId.
        assertEquals("A", sent.getString("deviceType"));
        assertTrue(sent.has("screenWidth"));
    }
}
