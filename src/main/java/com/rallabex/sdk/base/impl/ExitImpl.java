/*
 * Shows the exit confirmation dialog and wraps the game's callback. When the player confirms, the
 * exit is logged and recorded with EventCountUtil before the game's own onSuccess runs.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;

import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.dialog.ExitDialog;

/**
 * 退出游戏的相关逻辑操作
 */
public class ExitImpl {

    private static ExitImpl instance;

    private ExitImpl() {
    }

    public static ExitImpl getInstance() {
        if (null == instance) {
            synchronized (ExitImpl.class) {
                if (null == instance) {
                    instance = new ExitImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 显示退出界面，确认退出时上报后回调游戏
     */
    public void exit(Activity activity, final ExitCallback exitCallback) {
        ExitDialog.getInstance(activity, new ExitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("退出游戏");
                // Recorded before exitCallback so the event is counted before control returns to
                // the game.
                EventCountUtil.exit();
                exitCallback.onSuccess();
            }
        });
    }
}
