/*
 * Called when a scheduled delay has elapsed; it takes no arguments.
 */
package com.rallabex.sdk.base.callback;

/**
 * 定时任务回调
 */
public interface TimerTaskCallback {
    void delayTimeCallback();
}
