/*
 * Serializable holder for cached ad lists, their expiry string, save time and a key/value pair.
 */
package com.pingan.cp.sdk.bean;

import java.io.Serializable;
import java.util.List;

public class AdCache implements Serializable {

    public List<AdData> ads;
    public List<AdData> bannerAds;
    public List<AdData> eventAds;

    public String expireTime;
    public long savedTime;
    public String cacheKey;
    public String cacheValue;

}
