/*
 * Reports whether a payment succeeded or failed, with a failure message.
 */
package com.rallabex.sdk.base.callback;

/**
 * 支付回调
 */
public interface PayCallback {
    void onSuccess();

    void onError(String msg);
}
