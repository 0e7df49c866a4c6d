/*
 * Shows short or long toasts from any thread. The Toast call runs directly when already on the
 * main looper and is posted to the main looper otherwise.
 */
package com.rallabex.sdk.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示，可在任意线程调用
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // With no application context the message is only logged and no toast is shown.
        if (AppUtils.getContext() == null) {
            LogUtil.e("toast: " + msg);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtils.getContext(), msg, duration).show();
            }
        };
        // Toast must be created on a looper thread, so calls from background threads are handed to
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
