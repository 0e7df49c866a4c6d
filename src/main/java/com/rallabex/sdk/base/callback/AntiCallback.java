/*
 * Reports an anti-addiction check as pass and time flags with tips, or as an error.
 */
package com.rallabex.sdk.base.callback;

/**
 * 防沉迷信息回调
 */
public interface AntiCallback {
    void onSuccess(boolean isPass, boolean isTime, String tips);

    void onError(String errorMsg);
}
