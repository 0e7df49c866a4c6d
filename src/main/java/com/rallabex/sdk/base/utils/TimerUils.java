/*
 * Singleton that repeatedly invokes a callback on the main thread at a whole-minute interval,
 * through one shared main-looper Handler. Every task started by any number of startTimerTask calls
 * keeps repeating until destroyTimerTask removes all callbacks from that Handler.
 */
package com.rallabex.sdk.base.utils;

import android.os.Handler;
import android.os.Looper;

import com.rallabex.sdk.base.callback.TimerTaskCallback;

/**
 * 定时任务：在主线程按分钟间隔重复回调，直到 destroyTimerTask
 */
public class TimerUils {

    private static final long MINUTE = 60 * 1000L;

    private static TimerUils instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private TimerUils() {
    }

    public static TimerUils getInstance() {
        if (instance == null) {
            synchronized (TimerUils.class) {
                if (instance == null) {
                    instance = new TimerUils();
                }
            }
        }
        return instance;
    }

    /**
     * 每隔 minutes 分钟回调一次
     */
    public void startTimerTask(int minutes, final TimerTaskCallback callback) {
        // A non-positive interval or missing callback is only logged, and nothing is scheduled.
        if (minutes <= 0 || callback == null) {
            LogUtil.e("timer task not started, minutes: " + minutes);
            return;
        }
        // MINUTE is a long, so the product is computed in long and a large count such as 40000
        // minutes does not overflow int.
        final long delay = minutes * MINUTE;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable re-posts itself before running the callback, so the next run is
                // timed from the start of this one.
                handler.postDelayed(this, delay);
                callback.delayTimeCallback();
            }
        }, delay);
    }

    /**
     * 取消所有定时任务
     */
    public void destroyTimerTask() {
        handler.removeCallbacksAndMessages(null);
    }
}
