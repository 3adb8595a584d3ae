/*
 * Callback that receives one updated list of ad records.
 */
package com.pingan.cp.sdk.biz;

import com.pingan.cp.sdk.bean.AdData;

import java.util.List;

public interface EventCallback extends Callback {

    void onAdsUpdate(List<AdData> ads);

}
