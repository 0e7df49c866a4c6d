/*
 * Single notification fired once the trial play time has ended.
 */
package com.rallabex.sdk.base.callback;

/**
 * 体验时间结束回调
 */
public interface EnjoyGameEndCallback {
    void enjoyGameEndCallback();
}
