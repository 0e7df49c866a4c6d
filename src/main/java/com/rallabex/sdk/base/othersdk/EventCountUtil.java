/*
 * Forwards app lifecycle and game events to the ad attribution helpers GDT, JRTT, UC and KS.
 * applicationOnCreate initialises at most one helper, chosen by the sdk type in MetaManager. The
 * later event methods call the matching method on every helper for that event, and each helper
 * decides whether anything is reported. Each method first logs its name through setLog.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.utils.LogUtil;

/**
 * @des: 渠道统计类型
 */
public class EventCountUtil {

    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_GDT = "gdt";
    public static final String TYPE_JRTT = "jrtt";
    public static final String TYPE_UC = "uc";
    public static final String TYPE_KS = "ks";

    /**
     * 渠道统计初始化
     */
    public static void applicationOnCreate(Application context) {
        setLog("count -- application onCreate");
        LogUtil.i("获取sdk统计类型");
        String sdkType = MetaManager.instance().getSdkType();
        LogUtil.i("sdk统计类型：" + sdkType);
        // An empty type or "normal" initialises JRTT only when a JRTT app id is configured; an
        // unknown type such as "xyz" matches no branch and initialises nothing.
        if (TextUtils.isEmpty(sdkType) || sdkType.equals(TYPE_NORMAL)) {
            LogUtil.i("sdk统计为空或不统计");
            //配置了头条appId时默认初始化头条
            String jrttAppId = MetaManager.instance().getJrttAppId();
            if (!TextUtils.isEmpty(jrttAppId)) {
                LogUtil.i("头条母包：" + jrttAppId);
                JRTTHelper.init(context);
            }
        } else {
            if (sdkType.equals(TYPE_GDT)) {//广点通
                GDTHelper.init(context);
            } else if (sdkType.equals(TYPE_JRTT)) {//头条
                JRTTHelper.init(context);
            } else if (sdkType.equals(TYPE_UC)) {//UC
                UCHelper.init(context);
            } else if (sdkType.equals(TYPE_KS)) {//KS
                KSHelper.init(context);
            }
        }
    }


    /**
     * Calls both the UC and KS launch hooks regardless of which helper applicationOnCreate chose.
     */
    public static void onCreate(Activity activity) {
        setLog("onCreate");

        UCHelper.onLaunchApp();
        KSHelper.startApp();
    }

    public static void onResume(Activity activity) {
        setLog("onResume");

        // GDT only reports this when GDTHelper.init succeeded, because startApp checks its init
        // flag.
        GDTHelper.startApp();
    }

    public static void onPause(Activity activity) {
        setLog("onPause");

    }


    /**
     * 登录
     */
    public static void login(LoginParam info) {
        // Reads info.getUserid directly, so info must not be null.
        setLog("count Login");

        //头条进行用户ID的标注
        JRTTHelper.setUserUniqueId(String.valueOf(info.getUserid()));
    }

    /**
     * 用户退出
     */
    public static void logout() {
        setLog("count Logout");

        //头条清除用户ID标注
        JRTTHelper.clearUserUniqueId();
    }

    /**
     * 注册
     */
    public static void register(LoginParam info) {
        setLog("count Register");

        // Converted once and shared by JRTT and GDT.
        String userid = String.valueOf(info.getUserid());
        //头条注册
        JRTTHelper.setRegister(userid);
        //广点通注册
        GDTHelper.register(userid);
        //UC注册
        UCHelper.register();
        //KS注册
        KSHelper.register();
    }

    /**
     * 支付
     */
    public static void setPurchase(PayInfo info) {
        setLog("count Purchase");

        // The whole fan-out is inside one try, so an exception from one helper skips the helpers
        // after it and is only logged.
        try {
            int moneyNum = info.getAmount();
            //头条支付统计
            JRTTHelper.setPurchase(moneyNum);
            //广点通支付统计
            GDTHelper.pay(moneyNum);
            //UC支付统计
            UCHelper.pay(moneyNum);
            //KS支付统计
            KSHelper.pay(moneyNum);
        } catch (Exception e) {
            setLog("count Purchase Exception:" + e.getMessage());
        }
    }

    /**
     * 角色信息提交
     */
    public static void setRoleInfo(String type, RoleInfo info) {
        setLog("setRoleInfo");
        // type.equals is called on the argument, so a null type throws. A create event needs no
        // RoleInfo, while level-up needs info and a numeric level: "12" reports 12, and "abc" is
        // caught and logged.
        if (type.equals(RoleImpl.TYPE_ROLE_CREATE)) {
            //角色创建
            UCHelper.roleCreate();
        } else if (type.equals(RoleImpl.TYPE_ROLE_LEVEL_UP) && info != null) {
            //角色升级
            try {
                UCHelper.roleLevelUp(Integer.parseInt(info.getRoleLevel()));
            } catch (Throwable e) {
                LogUtil.e("等级信息有误：" + e.getMessage());
            }
        }
    }

    /**
     * 应用关闭
     */
    public static void exit() {
        setLog("exit");
        UCHelper.exit();
    }

    private static void setLog(String msg) {
        LogUtil.showLine();
        LogUtil.i("EventCountUtil：" + msg);
    }

}
