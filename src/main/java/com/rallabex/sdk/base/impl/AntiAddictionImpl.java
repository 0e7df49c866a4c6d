/*
 * Tracks anti-addiction state for the logged-in account. Whether the feature is on comes from the
 * init parameters held by InitImpl. Adult status comes from a server query, and its result is
 * cached together with the user token that was current when the answer arrived. isNeedOpenAnti
 * combines the two, so an answer recorded for one token stops applying once the token changes.
 * updateUserStatus reports online time and, when the server says the player must go offline, stops
 * the shared timer and shows the exit dialog.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;

import com.rallabex.sdk.base.bean.InitParam;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;

/**
 * 防沉迷：是否开启、账号是否成年、未成年人在线时长上报
 */
public class AntiAddictionImpl {

    private static AntiAddictionImpl instance;

    /**
     * 最近一次成年查询的结果，及查询时账号的token
     */
    private boolean isAdult = true;
    /**
     * Stays null until the first successful query. Together with isAdult defaulting to true, this
     * keeps isNeedOpenAnti false before any answer has arrived.
     */
    private String adultToken;

    private AntiAddictionImpl() {
    }

    public static AntiAddictionImpl getInstance() {
        if (null == instance) {
            synchronized (AntiAddictionImpl.class) {
                if (null == instance) {
                    instance = new AntiAddictionImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 是否开启防沉迷（初始化参数is_open_anti，初始化前为false）
     */
    public boolean isOpenAntiAddiction() {
        InitParam initParam = InitImpl.getInstance().getInitParam();
        // Returns false until init has succeeded, because the parameters are null before then; any
        // is_open_anti value other than 1 counts as off.
        return null != initParam && initParam.getIs_open_anti() == 1;
    }

    /**
     * 是否需要防沉迷上报：已开启，且当前账号最近一次查询为未成年
     */
    public boolean isNeedOpenAnti() {
        // The token comparison ties the cached answer to one account. For example, if a minor is
        // recorded and then another account logs in, the tokens differ and this returns false
        // until getUserAnitInfo runs again.
        return isOpenAntiAddiction() && !isAdult
                && null != adultToken && adultToken.equals(WanRequestHelper.getUserInfoToken());
    }

    /**
     * 获取账号的防沉迷信息
     */
    public void getUserAnitInfo(Activity activity, final AntiCallback antiCallback) {
        WanRequestHelper.isAdult(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // Both cached fields are written before antiCallback runs, so the game can call
                // isNeedOpenAnti from inside onSuccess and get the new answer. Only a value of
                // exactly 1 counts as adult.
                isAdult = JsonUtils.getIntValue(data, "is_adult") == 1;
                adultToken = WanRequestHelper.getUserInfoToken();
                // Each flag is true only when its field equals 1; tips is passed through as text.
                antiCallback.onSuccess(JsonUtils.getIntValue(data, "is_pass") == 1,
                        JsonUtils.getIntValue(data, "is_time") == 1,
                        JsonUtils.getStringValue(data, "tips"));
            }

            @Override
            public void onHttpError(String msg) {
                antiCallback.onError(msg);
            }
        });
    }

    /**
     * 上报在线时长，需下线时弹出防沉迷提醒
     */
    public void updateUserStatus(final Activity activity) {
        WanRequestHelper.updateUserStatus(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // Only is_exit equal to 1 destroys the shared timer and shows the dialog with the
                // server's msg text; any other value leaves the timer running.
                if (JsonUtils.getIntValue(data, "is_exit") == 1) {
                    LogUtil.i("未成年人需下线");
                    TimerManager.getInstance().destroyTimer();
                    DialogManager.getInstance().showExitDialog(activity, JsonUtils.getStringValue(data, "msg"));
                }
            }

            @Override
            public void onHttpError(String msg) {
                // Errors are only logged: the timer keeps running and no dialog is shown.
                LogUtil.i("在线时长上报出错" + msg);
            }
        });
    }
}
