/*
 * Builds parameters saying whether the ad identified by adKey is installed, along with a local IP
 * read at construction. It extends BaseParams directly, so its map has no deviceId or deviceType.
 */
package com.pingan.cp.sdk.params;

import com.tendcloud.tenddata.ch;

import java.util.HashMap;
import java.util.Map;

public class InstalledParams extends BaseParams {

    private String localIp;
    private String adKey; // 广告编号
    private String installed; // 是否安装

    public InstalledParams(String adKey,String installed) {
        this.adKey = adKey;
        this.localIp = ch.g();
        this.installed = installed;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("adKey", adKey);
        // The lower-case key "localip" matches the key used by LocalInfoParams.
        params.put("localip", localIp);
        params.put("installed", installed);
        return params;
    }
}
