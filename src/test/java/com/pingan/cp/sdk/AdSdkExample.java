/*
 * Runs one banner request the way an app would, under Robolectric. It starts an AdServer on port
 * 49443, using the TLS keystore and password read from system properties, and initialises AdSDK.
 * It then decrypts and parses the answer and prints the cache token, the expiry and every banner,
 * event and plain ad with its marketing URL. The answer is delivered through the main looper, so
 * the test sleeps and idles that looper until one of the two anonymous methods sets done, and then
 * stops the server.
 */
package com.pingan.cp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pingan.cp.sdk.api.AdApi;
import com.pingan.cp.sdk.api.CryptoUtil;
import com.pingan.cp.sdk.bean.AdCache;
import com.pingan.cp.sdk.bean.AdData;
import com.pingan.cp.sdk.bean.UserInfo;
import com.pingan.cp.sdk.params.FeedsParams;
import com.pingan.cp.sdk.parser.AdResponseParser;
import com.tendcloud.tenddata.cc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * The README's example: the ad SDK used as an app uses it, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    /**
     * Set by whichever anonymous method runs. A failed decrypt or parse also sets it, so the loop
     * stops waiting in that case too.
     */
    private boolean done;

    @Test
    public void showBanners() throws Exception {
        AdServer server = new AdServer(49443, System.getProperty("test.tls.keystore"), System.getProperty("test.tls.password"));
        AdSDK.init(RuntimeEnvironment.getApplication(), "pawificy-demo", "qd-device-1", true, true);
        UserInfo user = new UserInfo();
        user.id = "user-1";
        AdApi.getBanners(new FeedsParams(user), new cc.a() {
            public void i(String data) {
                try {
                    AdCache cache = new AdResponseParser().parseResponse(CryptoUtil.decryptResponse(data));
                    System.out.println("token " + cache.cacheKey + ", expires " + cache.expireTime);
                    for (AdData ad : cache.bannerAds) System.out.println("banner: " + ad.adTitle + " " + ad.getMarketingUrl());
                    for (AdData ad : cache.eventAds) System.out.println("event: " + ad.adTitle + " " + ad.getMarketingUrl());
                    for (AdData ad : cache.ads) System.out.println("ad: " + ad.adTitle + " " + ad.getMarketingUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                done = true;
            }

            public void a(int code, Throwable t) {
                System.out.println(code + ": " + t.getMessage());
                done = true;
            }
        });
        // Waits at most 500 rounds of 20 ms, about 10 s. Each idle runs the tasks posted to the
        // main looper, which is where the answer arrives.
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }
}
