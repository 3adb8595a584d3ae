/*
 * Callback that receives banner ads and event ads as two separate lists.
 */
package com.pingan.cp.sdk.biz;

import com.pingan.cp.sdk.bean.AdData;

import java.util.List;

public interface EventCallback2 extends Callback {

    void onAdsUpdate(List<AdData> bannerAds, List<AdData> eventAds);

}
