/*
 * Wraps the AppLog SDK. init configures it from the MetaManager app id. The user unique id is set
 * on login and register and cleared on logout. setPurchase reads an amount floor and a sampling
 * percentage from MetaManager and sends a purchase only if it passes both checks. Every public
 * method does nothing until init has set isJrttInit.
 */
package com.rallabex.sdk.base.othersdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

import java.util.Random;

public class JRTTHelper {
    private static boolean isJrttInit = false;


    /**
     * 头条统计初始化
     */
    public static void init(Context context) {
        String jrttAppId = MetaManager.instance().getJrttAppId();
        setLog("******* JRTT **********");
        setLog("appId: " + jrttAppId);
        if (TextUtils.isEmpty(jrttAppId)) {
            setLog("JRTT params error!");
            return;
        }
        isJrttInit = true;

        InitConfig config = new InitConfig(jrttAppId, "jrtt");
        config.setUriConfig(0);
        config.setEnablePlay(true);

        AppLog.setEnableLog(true);
        AppLog.init(context, config);
        setLog("JRTT init success!");
    }

    /**
     * 设置用户唯一ID
     */
    public static void setUserUniqueId(String uid) {
        if (!isJrttInit) {
            return;
        }
        AppLog.setUserUniqueID(uid);
        setLog("JRTT setUserUniqueID: " + uid);
    }

    /**
     * 清除用户唯一ID
     */
    public static void clearUserUniqueId() {
        if (!isJrttInit) {
            return;
        }
        AppLog.setUserUniqueID(null);
        setLog("JRTT clear UserUniqueID");
    }

    /**
     * 注册
     */
    public static void setRegister(String userid) {
        if (!isJrttInit) {
            return;
        }
        GameReportHelper.onEventRegister("platform", true);
        AppLog.setUserUniqueID(userid);//用户注册时需要注册uuid
        setLog("JRTT Register: " + userid);
    }

    /**
     * 支付
     */
    public static void setPurchase(int amount) {
        if (!isJrttInit) {
            return;
        }

        setLog("JRTT pay ,amount: " + amount);

        int amountLimit = MetaManager.instance().getJrttAmountLimit();//金额限制：小于0不限
        int percentage = MetaManager.instance().getJrttAmountPercentage();//百分比限制：小于0不限

        setLog("amount ->" + amountLimit);
        setLog("percentage ->" + percentage);
        boolean isAmountUnlimited = amountLimit < 0;
        boolean isPercentageUnlimited = percentage < 0;
        //如果金额和百分比都没有限制则全部放行
        if (isAmountUnlimited && isPercentageUnlimited) {
            purchase(amount);
            return;
        }

        // Reached only when at least one check is on. With a floor of 100, an amount of 100 is
        // dropped and 101 goes on; with a negative floor, only amounts at or below it stop here.
        if (amount <= amountLimit) {//不超过金额限制则不上报
            setLog("JRTT pay ,amount<=amountLimit");
            return;
        }
        //生成1-100随机数
        Random ran = new Random();
        // nextInt(100) gives 0 to 99, so number runs 1 to 100. A percentage of 30 passes 30 of
        // every 100 draws, 0 never passes, and 100 or more always passes.
        int number = ran.nextInt(100) + 1;
        setLog("randommm：" + number);
        if (isPercentageUnlimited || number <= percentage) {//不限比例或小于比例放行
            purchase(amount);
            return;
        }
        setLog("JRTT pay ,amount: " + amount + " ：" + number + "," + percentage + "%");
    }

    /**
     * 支付
     */
    private static void purchase(int amount) {
        // Sends a single purchase event with count 1, marked successful, with only the amount set
        // and the other fields null.
        GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, amount);
        setLog("JRTT pay ,amount: " + amount);
    }

    private static void setLog(String msg) {
        LogUtil.i(msg);
    }

}
