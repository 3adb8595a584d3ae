/*
 * Receives a single deep link string; it does not extend Callback.
 */
package com.pingan.cp.sdk.biz;

public interface DeepLinkCallback {

    void onGetDeepLink(String value);

}
