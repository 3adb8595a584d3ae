/*
 * Serializable ad record whose marketing link is rewritten on each read to report whether its deep
 * link can be opened on this device. getMarketingUrl checks the deep link against the package
 * manager and passes adKey through CryptoUtil.decryptData. It then encodes both into
 * InstalledParams with a fresh password, as AdApi does, and appends access_data, access_key and
 * installed as query parameters.
 */
package com.pingan.cp.sdk.bean;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pingan.cp.sdk.AdSDK;
import com.pingan.cp.sdk.api.CryptoUtil;
import com.pingan.cp.sdk.params.InstalledParams;
import com.tendcloud.tenddata.cj;

import java.io.Serializable;

public class AdData implements Serializable {
    public String adTitle;
    public String bannerUrl;
    public String iconUrl;
    public String deepLink;
    public String adContent;
    public String adKey;
    public String appId;
    public String appidType;
    public String adTime;
    public String endDate;
    private String marketingUrl;

    public String getMarketingUrl() {
        String url = this.marketingUrl;

        // Both the stored URL and deepLink are required; otherwise the stored value comes back
        // unchanged and AdSDK.context is never touched.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(deepLink)) {
            Uri uri = Uri.parse(deepLink);
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            String installed;
            // "1" when some activity on the device handles the VIEW intent for the deep link, "2"
            // when none does.
            if (intent.resolveActivity(AdSDK.context.getPackageManager()) != null) {
                installed = "1";
            } else {
                installed = "2";
            }

            String adString = adKey;
            if (!TextUtils.isEmpty(adString)) {
                try {
                    // If decryption throws, adString keeps the encoded adKey, and that value goes
                    // into InstalledParams.
                    adString = CryptoUtil.decryptData(adString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            InstalledParams params = new InstalledParams(adString, installed);
            String password = CryptoUtil.getPassword();
            String accessData = null;
            String accessKey = null;
            try {
                accessData = CryptoUtil.encryptParams(params, password);
                accessKey = CryptoUtil.encodeAccessKey(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If encoding failed, no parameters are appended and the stored URL is returned as it
            // was.
            if (!TextUtils.isEmpty(accessData) && !TextUtils.isEmpty(accessKey)) {
                Uri parsed = Uri.parse(url);
                Uri.Builder builder = parsed.buildUpon();
                Uri newUri = builder.appendQueryParameter("access_data", accessData)
                        .appendQueryParameter("access_key", accessKey)
                        .appendQueryParameter("installed", installed)
                        .build();
                url = newUri.toString();
            }
        }

        cj.d(false, "marketingUrl: %s", url);
        return url;
    }

    public void setMarketingUrl(String value) {
        this.marketingUrl = value;
    }
}
