/*
 * Forwards game events (register, payment, role creation, level-up, app launch, app exit) to the
 * GismSDK analytics library. init reads an app id and an app name from MetaManager. It configures
 * GismSDK and raises the shared static isInit flag only when both values are non-empty. Every
 * other public method checks isInit first and does nothing until init has succeeded. The four
 * event methods build a Gism event and pass it to eventCount, which logs any Throwable from
 * GismSDK.onEvent instead of letting it propagate.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Application;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.IGismEvent;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

/**
 * UC(gism)数据上报工具类
 */
public class UCHelper {

    /**
     * Nothing here sets it back to false, so a later init with empty params keeps an earlier
     * successful init.
     */
    private static boolean isInit = false;

    //使用gism初始化
    public static void init(Application application) {
        String appId = MetaManager.instance().getUcAppId();
        String appName = MetaManager.instance().getUcAppName();
        setLog("******** UC *********");
        setLog("uc appId: " + appId);
        setLog("uc appName: " + appName);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            setLog("UC params error!");
            return;
        }
        isInit = true;
        GismSDK.init(GismConfig.newBuilder(application).
                appID(appId).
                appName(appName).
                appChannel("uc").
                build());
    }

    //使用gism上报注册
    public static void register() {
        if (!isInit) {
            return;
        }
        setLog("uc register");
        // Registration is reported only as a success with type "platform"; a failed registration
        // is never sent from here.
        eventCount(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType("platform").build());
    }

    //使用gism上报支付
    public static void pay(float payAmount) {
        if (!isInit) {
            return;
        }
        setLog("uc pay: " + payAmount);
        // Likewise only successful payments are sent, and the float amount is passed through
        // unchanged.
        eventCount(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(payAmount).build());
    }

    //使用gism上报创建角色
    public static void roleCreate() {
        if (!isInit) {
            return;
        }
        setLog("uc roleCreate");
        eventCount(GismEventBuilder.onRoleEVent().build());
    }

    //使用gism上报角色升级
    public static void roleLevelUp(int level) {
        if (!isInit) {
            return;
        }
        setLog("uc roleLevelUp : " + level);
        eventCount(GismEventBuilder.onUpgradeEvent().level(level).build());
    }

    private static void eventCount(IGismEvent event) {
        String tips;
        if (isInit) {
            setLog("uc event count!");
            try {
                GismSDK.onEvent(event);
                return;
            } catch (Throwable throwable) {
                tips = "uc event count error: " + throwable.getMessage();
            }
        } else {
            tips = "uc not init, return.";
        }
        setLog(tips);
    }

    public static void onLaunchApp() {
        if (!isInit) {
            return;
        }
        setLog("uc onLaunchApp!");
        // Unlike the event methods, onLaunchApp and onExitApp have no try/catch, so an exception
        // from GismSDK reaches the caller.
        GismSDK.onLaunchApp();
    }

    public static void exit() {
        if (!isInit) {
            return;
        }
        setLog("uc exit!");
        GismSDK.onExitApp();
    }

    private static void setLog(String log) {
        LogUtil.i(log);
    }

}
