/*
 * Called when a timed report is due; it takes no arguments.
 */
package com.rallabex.sdk.base.callback;

/**
 * 定时上报回调
 */
public interface TimingReportCallback {
    void timingReportCallback();
}
