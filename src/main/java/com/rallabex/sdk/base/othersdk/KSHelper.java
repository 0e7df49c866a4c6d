/*
 * Gates event logging on a configured app id. init reads the id from MetaManager and sets a static
 * flag only when the id is non-empty. startApp, register and pay each write a log line only while
 * that flag is set.
 */
package com.rallabex.sdk.base.othersdk;

import android.content.Context;
import android.text.TextUtils;

import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

/**
 * KS数据上报工具类：没有接入外部SDK，开启后每个事件写入日志
 */
public class KSHelper {

    /**
     * Static and never reset, so after one successful init, a later init with an empty id leaves
     * logging on.
     */
    private static boolean isInit = false;

    /**
     * KS初始化
     */
    public static void init(Context context) {
        String appId = MetaManager.instance().getKsAppId();
        setLog("******** KS *********");
        setLog("ks appId: " + appId);
        if (TextUtils.isEmpty(appId)) {
            setLog("KS params error!");
            return;
        }
        isInit = true;
        setLog("KS init success!");
    }

    /**
     * 激活
     */
    public static void startApp() {
        if (!isInit) {
            return;
        }
        setLog("KS startApp!");
    }

    /**
     * 注册
     */
    public static void register() {
        if (!isInit) {
            return;
        }
        setLog("KS register");
    }

    /**
     * 支付
     */
    public static void pay(int amount) {
        if (!isInit) {
            return;
        }
        // The amount is logged exactly as the caller passed it; no unit conversion is done here.
        setLog("KS pay, amount: " + amount);
    }

    private static void setLog(String msg) {
        LogUtil.i(msg);
    }
}
