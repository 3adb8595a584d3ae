/*
 * Extends PAWifiConfig with the WiFi sharing statement page URL, choosing the staging host when
 * Environment.isStg() is true and the production HTTPS host otherwise.
 */
package com.sysaren.pawificy;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.PAWifiConfig;

/**
 * App-wide configuration.
 */
public class AppConfig extends PAWifiConfig {
    public static String getWiFiShareStatementUrl() {
        String url;
        if (Environment.isStg()) {
            url = "http://test.portal.example:10080/m/xk_wifi_cy/app/agreement/release/statement.html";
        }else {
            url = "https://portal.example/m/xk_wifi_cy/app/agreement/release/statement.html";
        }
        return url;
    }
}
