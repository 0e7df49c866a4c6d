/*
 * Wraps the GDTAction SDK. init reads the action id and secret from MetaManager and sets isGDTinit
 * only when both are present. startApp, register and pay each build a JSON parameter object and
 * send one named action through logAction. Until init succeeds, every reporting method returns
 * without doing anything.
 */
package com.rallabex.sdk.base.othersdk;

import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.GDTAction;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTHelper {

    /**
     * Set by a successful init and never cleared in this class.
     */
    private static boolean isGDTinit = false;

    /**
     * 广点通初始化设置
     */
    public static void init(Context context) {
        String gdtActionId = MetaManager.instance().getGdtActionId();
        String gdtAppSecret = MetaManager.instance().getGdtAppSecret();
        setLog("******* GDT **********");
        setLog("setId: " + gdtActionId);
        // The secret itself is never logged; a non-empty one shows as asterisks.
        setLog("appSecret: " + (TextUtils.isEmpty(gdtAppSecret) ? "" : "******"));
        if (TextUtils.isEmpty(gdtActionId)
                || TextUtils.isEmpty(gdtAppSecret)) {
            setLog("GDT params error!");
            return;
        }
        isGDTinit = true;
        GDTAction.init(context, gdtActionId, gdtAppSecret);
        setLog("GDT init success!");
    }

    /**
     * 激活
     */
    public static void startApp() {
        if (!isGDTinit) {
            return;
        }
        try {
            JSONObject actionParam = new JSONObject();
            // put declares JSONException; if it is thrown, the trace is printed and the action is
            // not sent.
            actionParam.put("length_of_stay", 1);
            logAction("START_APP", actionParam);
            setLog("GDT startApp!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    public static void register(String userid) {
        if (!isGDTinit) {
            return;
        }
        try {
            JSONObject actionParam = new JSONObject();
            // The user id is sent as the outer action id.
            actionParam.put("outer_action_id", userid);
            logAction("REGISTER", actionParam);
            setLog("GDT register："+userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付
     */
    public static void pay(int amount) {
        if (!isGDTinit) {
            return;
        }
        try {
            JSONObject actionParam = new JSONObject();
            // The amount is scaled by 100 before sending, e.g. 6 becomes 600.
            int amount100 =amount * 100;
            actionParam.put("value", amount100);
            logAction("PURCHASE", actionParam);
            setLog("GDT pay，amount(100):" + amount100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 广点通的行为上报整理
     */
    private static void logAction(String action, JSONObject params) {
        // Rechecks the flag and drops calls with an empty action name.
        if (!isGDTinit) {
            return;
        }
        if (TextUtils.isEmpty(action)) {
            return;
        }
        GDTAction.logAction(action, params);
    }

    private static void setLog(String msg){
        LogUtil.i(msg);
    }
}
