/*
 * Fetches the device OAID through the miitmdid library and caches it in the "sdk_info" shared
 * preferences. init loads any cached value into the static OAID, then starts the library, whose
 * listener fills and saves OAID only when nothing was cached. getOaid returns the static field as
 * it stands at the time of the call.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * oaid的工具类
 */
public class MdidHelper {
    private static final String TAG = "MdidHelper";

    /**
     * Null until init runs; after init it is "" if nothing was cached and the listener has not yet
     * set it.
     */
    private static String OAID;

    public static final String STR_OAID = "oaid";// 存储oaid键值对的键

    private static final String SP_NAME = "sdk_info";

    private static SharedPreferences sharedPreferences;


    /**
     * 获取oaid
     */
    public static String getOaid() {
        setLog("getOaid--->: " + OAID);
        return OAID;
    }

    /**
     * 初始化oaid的方法
     */
    public static void init(Application application) {
        try {
            sharedPreferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // A cached value wins: the listener below keeps it and does not ask the supplier
            // again.
            OAID = sharedPreferences.getString(STR_OAID, "");
            setLog("mdid 初始化");
            JLibrary.InitEntry(application);
            // Any Throwable from preference access or from starting the library is caught and
            // logged, so init never throws.
            MdidSdkHelper.InitSdk(application, true, new IIdentifierListener() {

                @Override
                public void OnSupport(boolean isSupport, IdSupplier _supplier) {

                    String log = null;

                    if (!TextUtils.isEmpty(OAID)) {
                        log = "odid已存在：" + OAID;
                    } else {
                        setLog("获取odid");
                        if (_supplier == null) {
                            log = "获取odid失败，idSupplier为空";
                        } else {
                            // Saved at once so later launches read it from preferences in init.
                            OAID = _supplier.getOAID();//oaid 唯一标识
                            setOaidSp(OAID);
                            log = isSupport + " ,OAID--->: " + OAID;
                        }
                    }
                    setLog(log);
                }
            });
        } catch (Throwable e) {
            setLog("mdid error: " + e.getMessage());
        }

    }


    /**
     * 本地缓存:oaid保存成功则在sp中缓存
     */
    private static void setOaidSp(String oaid) {
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(STR_OAID, oaid);
        // commit writes synchronously; init sets sharedPreferences first, so this returns early
        // only if init failed before that step.
        e.commit();
    }

    private static void setLog(String msg) {
        Log.i(TAG, msg);
    }

}
