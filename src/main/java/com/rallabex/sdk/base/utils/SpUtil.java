/*
 * Stores SDK values in one private SharedPreferences file through typed put and get helpers. Every
 * key is prefixed with the SDK tag. Role info, message flags and menu message times also append
 * the current user id, so setUserId must run before them or they use an empty suffix. Device
 * identifiers are cached after the first successful lookup. Writes go through apply when it can be
 * found and fall back to commit.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.rallabex.sdk.base.config.Constants;

import java.lang.reflect.Method;

public class SpUtil {
    private static final String TAG = Constants.SDK_TAG;

    private static final String DATA_KEY = TAG + "_game_info";
    private static final String PHONE_BRAND = TAG + "_brand";
    private static final String PHONE_MODEL = TAG + "_model";
    private static final String PHONE_IMEI = TAG + "_iMei";
    private static final String PHONE_MAC = TAG + "_mac";
    private static final String PHONE_API = TAG + "_sdk_version";
    private static final String PHONE_RANDOM_ID = TAG + "_randomId";
    private static final String LOGO_SHOW = TAG + "_show_ltd";
    private static final String ROLE_INFO = TAG + "_role_info";
    private static final String USER_ID = TAG + "_user_id";
    private static final String FLOAT_MSG = TAG + "_floatMsg";
    private static final String FLOAT_POSITION = TAG + "_floatPosition";

    private SpUtil() {
    }

    /**
     * 用户角色信息
     */
    public static void setRoleInfo(String roleInfo) {
        // The key depends on the current user id, so it must be set before role info is saved or
        // read.
        put(ROLE_INFO + getUserId(), roleInfo);
    }

    public static String getRoleInfo() {
        return (String) get(ROLE_INFO + getUserId(), "");
    }

    /**
     * 用户id - 用于区分不同用户的角色信息
     */
    public static void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public static String getUserId() {
        return (String) get(USER_ID, "");
    }

    /**
     * 设置悬浮球位置
     */
    public static void setFloatPosition(Boolean position) {
        put(FLOAT_POSITION, position);
    }

    /**
     * 获取悬浮球位置
     */
    public static boolean getFloatPosition() {
        // Defaults to true when nothing is stored.
        return (boolean) get(FLOAT_POSITION, true);
    }

    /**
     * 是否隐藏logo公司信息
     */
    public static void setLogoShowMsg(String isShow) {
        put(LOGO_SHOW, isShow);
    }

    public static String getLogoShow() {
        return (String) get(LOGO_SHOW, "0");
    }

    // 判断是否有更新信息
    public static boolean hasFloatMenuMsg(String key, String newMsgTime) {
        String lastMsgTime = getFloatMenuMsgTime(key);
        // Example: stored "0", new "1700" means different, so the time is saved, the click flag is
        // cleared and true is returned. Later calls with "1700" keep returning true until
        // setFloatMenuClick(key, true). An empty or "0" time always gives false.
        if (!TextUtils.isEmpty(newMsgTime) && !"0".equals(newMsgTime)) {
            if (!newMsgTime.equals(lastMsgTime)) {
                setFloatMenuMsgTime(key, newMsgTime);
                setFloatMenuClick(key, false);
                return true;
            } else {
                if (!isFloatMenuClick(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 获取悬浮窗口item 信息更新时间
    private static String getFloatMenuMsgTime(String key) {
        return (String) get(key + "_time" + getUserId(), "0");
    }

    // 设置悬浮窗口item 信息更新时间
    private static void setFloatMenuMsgTime(String key, String msgTime) {
        put(key + "_time" + getUserId(), msgTime);
    }

    private static boolean isFloatMenuClick(String key) {
        return (boolean) get(key + "_click" + getUserId(), false);
    }

    public static void setFloatMenuClick(String key, boolean isClick) {
        put(key + "_click" + getUserId(), isClick);
    }

    // 判断是否有更新信息
    public static boolean hasFloatMsg() {
        return (boolean) get(FLOAT_MSG + getUserId(), false);
    }

    public static void setFloatMsg(boolean hasMsg) {
        put(FLOAT_MSG + getUserId(), hasMsg);
    }

    /**
     * 获取手机品牌
     */
    public static String getPhoneBrand() {
        // A stored value wins over the current device value; these getters never write, so the
        // device value is used only while nothing is stored.
        String brand = DeviceUtils.getManufacturer();
        return (String) get(PHONE_BRAND, brand);
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        String model = DeviceUtils.getModel();
        return (String) get(PHONE_MODEL, model);
    }

    public static String getPhoneApi() {
        String api = Build.VERSION.RELEASE;
        return (String) get(PHONE_API, api);
    }

    /**
     * 获取手机iMEI
     */
    public static String getPhoneIMei() {
        String iMei = (String) get(PHONE_IMEI, "");
        // An empty stored value counts as missing, so the lookup is retried and the result saved.
        if (contains(PHONE_IMEI) && !TextUtils.isEmpty(iMei)) {
            return iMei;
        }
        String currIMei = DeviceUtils.getIMei();
        put(PHONE_IMEI, currIMei);
        return currIMei;
    }

    /**
     * 获取手机 mac
     */
    public static String getPhoneMac() {
        String mac = (String) get(PHONE_MAC, "");
        if (contains(PHONE_MAC) && !TextUtils.isEmpty(mac)) {
            return mac;
        }
        String currMac = DeviceUtils.getMac();
        put(PHONE_MAC, currMac);
        return currMac;
    }

    /**
     * 获取手机randomId
     */
    public static String getPhoneRandomId() {
        String randomId = (String) get(PHONE_RANDOM_ID, "");
        if (contains(PHONE_RANDOM_ID) && !TextUtils.isEmpty(randomId)) {
            return randomId;
        }
        String currRandomId = DeviceUtils.getRandomId();
        put(PHONE_RANDOM_ID, currRandomId);
        return currRandomId;
    }

    /**
     * 获取手机网络类型
     */
    public static String getPhoneNetType() {
        return NetUtils.getNetType();
    }

    /**
     * 获取 SharedPreferences 实例
     */
    private static SharedPreferences getSpInstance() {
        // The file is always opened from the application context returned by AppUtils.
        Context context = AppUtils.getContext();
        SharedPreferences sp = context.getSharedPreferences(DATA_KEY, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * 是否包含指定key的SharedPreferences数据
     */
    public static boolean contains(String key) {
        SharedPreferences sp = getSpInstance();
        return sp.contains(key);
    }

    /**
     * 清除SharedPreferences数据
     */
    public static void remove(String key) {
        SharedPreferences sp = getSpInstance();
        // Missing keys are skipped, so no editor is created for them.
        if (sp.contains(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 存储SharedPreferences数据
     */
    public static void put(String key, Object object) {
        SharedPreferences sp = getSpInstance();
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Types other than the five handled above are stored as their string form.
            editor.putString(key, object == null ? null : object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到对应的类型，然后调用相应的方法获取值
     */
    public static Object get(String key, Object defaultObject) {
        // The default's type picks the getter. A null or unsupported default returns null, and
        // each caller's cast depends on passing a default of the stored type.
        SharedPreferences sp = getSpInstance();
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the class is first used.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply writes asynchronously. If apply is missing or invoking it throws, the
                    // code falls through to the synchronous commit below.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {
            }
            editor.commit();
        }
    }
}
