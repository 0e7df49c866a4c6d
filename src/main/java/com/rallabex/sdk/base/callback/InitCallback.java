/*
 * Reports whether initialization succeeded or failed, with a failure message.
 */
package com.rallabex.sdk.base.callback;

/**
 * 初始化回调
 */
public interface InitCallback {
    void onSuccess();

    void onError(String msg);
}
