/*
 * Writes info and error logs under the SDK tag, repeating the tag as a prefix in each message.
 * Every message is dropped while isSilent is true.
 */
package com.rallabex.sdk.base.utils;

import android.util.Log;

import com.rallabex.sdk.base.config.Constants;

public class LogUtil {

    /**
     * No method here changes it, so it stays false and logging stays on.
     */
    private static boolean isSilent;

    private static String TAG = Constants.SDK_TAG;

    private LogUtil() {

    }

    public static void e(String msg) {
        if (isSilent) {
            return;
        }
        Log.e(TAG, Constants.SDK_TAG + " --> : " + msg);
    }

    public static void i(String msg) {
        if (isSilent) {
            return;
        }
        Log.i(TAG, Constants.SDK_TAG + " --> : " + msg);
    }

    public static void showLine() {
        i("************************");
    }

    /**
     * Every line goes through i, so the whole banner is suppressed whenever isSilent is set.
     */
    public static void showSdkInfo() {
        i("************************");
        i("TAG: " + Constants.SDK_TAG);
        i("VERSION: " + Constants.SDK_VERSION);
        i("URL: " + Constants.API_BASE);
        i("************************");
        i("CHANNEL_ID: " + Constants.SDK_CHANNEL_ID);
        // 渠道密钥不输出到日志
        i("CHANNEL_KEY: ******");
    }

}
