/*
 * Empty marker interface that both EventCallback and EventCallback2 extend.
 */
package com.pingan.cp.sdk.biz;

public interface Callback {
}
