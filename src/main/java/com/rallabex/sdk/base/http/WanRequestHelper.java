/*
 * Builds the POST parameters for the SDK's init, account, login, real-name, payment and
 * phone-binding requests, and hands each map to the shared WanRequest singleton along with a fixed
 * Api URL. Each public static method fills a fresh HashMap with some mix of the channel id, SDK
 * and game version fields, device identifiers read through SpUtil, DeviceUtils and MdidHelper, and
 * the logged-in user's token from LoginImpl. Most methods that take user input first run
 * DataCheckUtils checks; when a check fails they show a toast and return without posting, so the
 * caller's HttpCallback is not invoked. The class holds no state of its own, so its methods can be
 * called in any order, but token-based calls depend on LoginImpl already holding a token from an
 * earlier login.
 */
package com.rallabex.sdk.base.http;

import android.app.Activity;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.config.Constants;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.WanPayWay;
import com.rallabex.sdk.base.othersdk.MdidHelper;
import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.DataCheckUtils;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.DeviceUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class WanRequestHelper {

    /**
     * Sizes every parameter map. A HashMap created with 20 rounds its table up to 32 slots, which
     * under the default 0.75 load factor holds 24 entries before resizing; the largest map here,
     * init's, adds 13 keys to whatever the caller passed.
     */
    private static final int MAP_INITIAL_CAPACITY = 20;

    /**
     * Source of the "token" parameter used by every post-login request. loginByAuto reads a
     * different value, getUserToken, for remember_token.
     */
    public static String getUserInfoToken() {
        return LoginImpl.getInstance().getUserInfoToken();
    }

    /**
     * Every request that sends channel_ad_id takes it from this compile-time constant, so one
     * build always reports one channel.
     */
    public static String getChannelId() {
        return Constants.SDK_CHANNEL_ID;
    }

    /**
     * Sends the first device report. The caller's map is filled in place and sent as is, so any
     * key the caller set with one of the 13 names below is overwritten.
     */
    public static void init(Activity activity, Map<String, Object> reportData, HttpCallback httpResultListener) {
        // A null map is allowed and simply replaced by an empty one, so callers with no extra
        // fields can pass null.
        if (reportData == null) {
            reportData = new HashMap<>(MAP_INITIAL_CAPACITY);
        }
        reportData.put("channel_ad_id", getChannelId());//渠道标识

        reportData.put("sdk_version", Constants.SDK_VERSION);
        reportData.put("random_id", SpUtil.getPhoneRandomId());
        reportData.put("imei", SpUtil.getPhoneIMei());
        reportData.put("mac", SpUtil.getPhoneMac());
        reportData.put("brand", SpUtil.getPhoneBrand());
        reportData.put("model", SpUtil.getPhoneModel());
        reportData.put("net_type", SpUtil.getPhoneNetType());

        reportData.put("game_version", AppUtils.getVersionName());
        reportData.put("game_version_code", AppUtils.getVersionCode());
        reportData.put("os_version", SpUtil.getPhoneApi());

        reportData.put("android_id", DeviceUtils.getAndroidId());
        reportData.put("oaid", MdidHelper.getOaid());
        // init and every other method here pass true as the fourth post argument and forward the
        // caller's listener unchanged.
        WanRequest.getInstance().post(activity, Api.URL_SDK_INIT, reportData, true, httpResultListener);
    }

    /**
     * Sends no user token, only channel and device identifiers, so the server can match earlier
     * accounts to this device before anyone logs in.
     */
    public static void getHistoryAccount(Activity activity, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("channel_ad_id", getChannelId());
        map.put("random_id", SpUtil.getPhoneRandomId());
        map.put("imei", SpUtil.getPhoneIMei());
        map.put("mac", SpUtil.getPhoneMac());
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(activity, Api.URL_SDK_HISTORY_ACCOUNT, map, true, httpResultListener);
    }

    /**
     * 获取登录用户信息
     */
    public static void getPersonalMessage(Activity activity, HttpCallback httpResultListener) {
        // The only parameter is the current user token; if LoginImpl holds none, whatever
        // getUserInfoToken returns is sent unchanged.
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(activity, Api.URL_SDK_PERSONAL_MESSAGE, map, true, httpResultListener);
    }

    /**
     * Unlike the other account requests, sends no device identifiers (random_id, imei, mac, oaid),
     * only the channel and version fields.
     */
    public static void fastRegister(Activity activity, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("channel_ad_id", getChannelId());

        map.put("game_version", AppUtils.getVersionName());
        map.put("game_version_code", AppUtils.getVersionCode());
        map.put("os_version", SpUtil.getPhoneApi());

        map.put("sdk_version", Constants.SDK_VERSION);
        WanRequest.getInstance().post(activity, Api.URL_SDK_FASTER_REGISTER, map, true, httpResultListener);
    }

    /**
     * The checks run in order: the username first, then the password. Only the first failing check
     * shows its toast, and no request is sent.
     */
    public static void register(Activity activity, String username, String password, HttpCallback httpResultListener) {
        if (DataCheckUtils.isUserName(username)) {
            if (DataCheckUtils.isPassword(password)) {
                Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
                map.put("channel_ad_id", getChannelId());

                map.put("random_id", SpUtil.getPhoneRandomId());
                map.put("imei", SpUtil.getPhoneIMei());
                map.put("mac", SpUtil.getPhoneMac());

                map.put("sdk_version", Constants.SDK_VERSION);
                map.put("game_version", AppUtils.getVersionName());
                map.put("game_version_code", AppUtils.getVersionCode());
                map.put("os_version", SpUtil.getPhoneApi());

                map.put("username", username);
                // The raw password never enters the map. Only the output of DesTool.encrypt is
                // sent, as in every other method here that sends a password.
                map.put("password", DesTool.encrypt(password));

                map.put("oaid", MdidHelper.getOaid());
                WanRequest.getInstance().post(activity, Api.URL_SDK_REGISTER, map, true, httpResultListener);
            } else {
                // The toast asks for a 6–20 character alphanumeric password. The same message is
                // reused wherever isPassword fails.
                ToastUtil.showShort("请输入6-20位字母数字的密码！");
            }
        } else {
            ToastUtil.showShort("请输入3-18位字母数字的用户名！");
        }
    }

    /**
     * Requests an SMS code for phone login. The number is checked with isPhoneNumber before any
     * identifier is read.
     */
    public static void getPhoneCodeToLogin(Activity activity, String phoneNumberString, HttpCallback httpResultListener) {
        if (DataCheckUtils.isPhoneNumber(phoneNumberString)) {
            Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
            map.put("channel_ad_id", getChannelId());
            map.put("random_id", SpUtil.getPhoneRandomId());
            map.put("imei", SpUtil.getPhoneIMei());
            map.put("mac", SpUtil.getPhoneMac());
            map.put("phone", phoneNumberString);
            WanRequest.getInstance().post(activity, Api.URL_SDK_GET_PHONE_CODE, map, true, httpResultListener);
        } else {
            ToastUtil.showShort("请输入正确的手机号码！");
        }
    }

    /**
     * Both the number and the code must pass their checks. For example, a valid number with a bad
     * code shows the 6-digit-code toast and sends nothing.
     */
    public static void loginByPhoneCode(Activity activity, String phoneNumberString, String code, HttpCallback httpResultListener) {
        if (DataCheckUtils.isPhoneNumber(phoneNumberString)) {
            if (DataCheckUtils.isPhoneCode(code)) {
                Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
                map.put("channel_ad_id", getChannelId());

                map.put("random_id", SpUtil.getPhoneRandomId());
                map.put("imei", SpUtil.getPhoneIMei());
                map.put("mac", SpUtil.getPhoneMac());
                map.put("phone", phoneNumberString);
                map.put("code", code);

                map.put("sdk_version", Constants.SDK_VERSION);
                map.put("game_version", AppUtils.getVersionName());
                map.put("game_version_code", AppUtils.getVersionCode());
                map.put("os_version", SpUtil.getPhoneApi());

                map.put("oaid", MdidHelper.getOaid());
                WanRequest.getInstance().post(activity, Api.URL_SDK_LOGIN_BY_PHONE_CODE, map, true, httpResultListener);
            } else {
                ToastUtil.showShort("请输入正确的6位验证码！");
            }
        } else {
            ToastUtil.showShort("请输入正确的手机号码！");
        }
    }

    /**
     * Has the same shape as loginByPhoneCode, but the second field is a password checked by
     * isPassword and passed through DesTool.encrypt.
     */
    public static void loginByPhonePassword(Activity activity, String phoneNumberString, String password, HttpCallback httpResultListener) {
        if (DataCheckUtils.isPhoneNumber(phoneNumberString)) {
            if (DataCheckUtils.isPassword(password)) {
                Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
                map.put("channel_ad_id", getChannelId());
                map.put("random_id", SpUtil.getPhoneRandomId());
                map.put("imei", SpUtil.getPhoneIMei());
                map.put("mac", SpUtil.getPhoneMac());
                map.put("phone", phoneNumberString);
                map.put("password", DesTool.encrypt(password));
                map.put("sdk_version", Constants.SDK_VERSION);
                map.put("game_version", AppUtils.getVersionName());
                map.put("game_version_code", AppUtils.getVersionCode());
                map.put("os_version", SpUtil.getPhoneApi());
                map.put("oaid", MdidHelper.getOaid());
                WanRequest.getInstance().post(activity, Api.URL_SDK_LOGIN_BY_PHONE_AND_PASSWORD, map, true, httpResultListener);
            } else {
                ToastUtil.showShort("请输入6-20位字母数字的密码！");
            }
        } else {
            ToastUtil.showShort("请输入正确的手机号码！");
        }
    }

    /**
     * Silent re-login using the remembered token stored by LoginImpl.
     */
    public static void loginByAuto(Activity activity, HttpCallback httpResultListener) {
        // TextUtils.isEmpty is true for both null and "". In that case LoginImpl is told the token
        // is invalid and the method returns with no network call and no callback, so callers must
        // learn the outcome from LoginImpl.
        if (TextUtils.isEmpty(LoginImpl.getInstance().getUserToken())) {
            LoginImpl.getInstance().setTokenInvalid();
            return;
        }
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("channel_ad_id", getChannelId());
        map.put("random_id", SpUtil.getPhoneRandomId());
        map.put("imei", SpUtil.getPhoneIMei());
        map.put("mac", SpUtil.getPhoneMac());
        map.put("sdk_version", Constants.SDK_VERSION);

        map.put("game_version", AppUtils.getVersionName());
        map.put("game_version_code", AppUtils.getVersionCode());
        map.put("os_version", SpUtil.getPhoneApi());
        // The token is read a second time here rather than cached. It was already checked as
        // non-empty above, on the same thread.
        map.put("remember_token", LoginImpl.getInstance().getUserToken());
        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(activity, Api.URL_SDK_LOGIN_BY_AUTO, map, true, httpResultListener);
    }

    /**
     * The username is only checked for being non-empty, whereas register applies isUserName. Names
     * accepted here may therefore fail registration rules, and the server decides.
     */
    public static void loginByAccount(Activity activity, String username, String password, HttpCallback httpResultListener) {
        // The empty-username branch returns without checking the password at all.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort("请输入用户名！");
        } else {
            if (DataCheckUtils.isPassword(password)) {

                Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
                map.put("channel_ad_id", getChannelId());
                map.put("random_id", SpUtil.getPhoneRandomId());
                map.put("imei", SpUtil.getPhoneIMei());
                map.put("mac", SpUtil.getPhoneMac());

                map.put("username", username);
                map.put("password", DesTool.encrypt(password));

                map.put("sdk_version", Constants.SDK_VERSION);
                map.put("game_version", AppUtils.getVersionName());
                map.put("game_version_code", AppUtils.getVersionCode());
                map.put("os_version", SpUtil.getPhoneApi());

                map.put("oaid", MdidHelper.getOaid());
                WanRequest.getInstance().post(activity, Api.URL_SDK_LOGIN_BY_ACCOUNT, map, true, httpResultListener);
            } else {
                ToastUtil.showShort("请输入6-20位字母数字的密码！");
            }
        }
    }

    /**
     * Requests a reset code through the pre-login check-code URL. It identifies the device, not
     * the user, because no token exists yet.
     */
    public static void getPhoneCodeToResetPassWord(Activity activity, String phoneNumberString, HttpCallback httpResultListener) {
        if (DataCheckUtils.isPhoneNumber(phoneNumberString)) {
            Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
            map.put("channel_ad_id", getChannelId());
            map.put("random_id", SpUtil.getPhoneRandomId());
            map.put("imei", SpUtil.getPhoneIMei());
            map.put("mac", SpUtil.getPhoneMac());
            map.put("phone", phoneNumberString);
            // The type value 2 is sent as an Integer. getCodeForBindPhone and bindPhone send 1, so
            // the value, not the URL, distinguishes the flows on the server.
            map.put("type", 2);
            WanRequest.getInstance().post(activity, Api.URL_SDK_GET_CHECKCODE_BEFORE_LOGIN, map, true, httpResultListener);
        } else {
            ToastUtil.showShort("请输入正确的手机号码！");
        }
    }

    /**
     * The phone number and the SMS code are validated. newPassword goes to DesTool.encrypt with no
     * isPassword check in this method.
     */
    public static void resetPassWord(Activity activity, String phoneNumberString, String code, String newPassword, HttpCallback httpResultListener) {
        if (DataCheckUtils.isPhoneNumber(phoneNumberString)) {
            if (DataCheckUtils.isPhoneCode(code)) {
                Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
                map.put("channel_ad_id", getChannelId());

                map.put("random_id", SpUtil.getPhoneRandomId());
                map.put("imei", SpUtil.getPhoneIMei());
                map.put("mac", SpUtil.getPhoneMac());
                map.put("phone", phoneNumberString);
                map.put("sms_code", code);
                // The code goes under sms_code here and in bindPhone, but under code in
                // loginByPhoneCode, so the key must match the endpoint.
                map.put("new_password", DesTool.encrypt(newPassword));

                WanRequest.getInstance().post(activity, Api.URL_SDK_GET_BACK_PASSWORD, map, true, httpResultListener);
            } else {
                ToastUtil.showShort("请输入正确的6位验证码！");
            }
        } else {
            ToastUtil.showShort("请输入正确的手机号码！");
        }
    }

    /**
     * roleInfo must be non-null, because its getJson result becomes the request body.
     */
    public static void uploadRoleInfo(Activity activity, RoleInfo roleInfo, HttpCallback httpResultListener) {
        // The token is added straight into the map returned by getJson, so that map gains a
        // "token" entry as a side effect.
        Map<String, Object> map = roleInfo.getJson();
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(activity, Api.URL_SDK_USER_INFO_UPLOAD, map, true, httpResultListener);
    }

    /**
     * The name is checked first, then the id number. type is forwarded unchecked and sent as a
     * String, unlike the Integer type values elsewhere.
     */
    public static void realNameConfirm(Activity activity, String name, String num, String type, HttpCallback httpResultListener) {
        if (DataCheckUtils.isName(name)) {
            if (DataCheckUtils.isId(num)) {
                Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
                map.put("token", getUserInfoToken());
                //真实姓名
                map.put("true_name", name);
                //身份证号码
                map.put("id_card", num);
                map.put("type", type);
                WanRequest.getInstance().post(activity, Api.URL_SDK_REAL_NAME_CONFIRM, map, true, httpResultListener);
            } else {
                ToastUtil.showShort("请输入正确的身份证号码！");
            }
        } else {
            ToastUtil.showShort("请输入正确的姓名！");
        }
    }

    /**
     * Sends only the user token. The callback's result decides whether payment may proceed.
     */
    public static void checkRealNameStatusBeforePay(Activity activity, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(activity, Api.URL_SDK_PAY_CHECK_CER, map, true, httpResultListener);
    }

    /**
     * payInfo must be non-null. Its amount goes out under money, the same key getOrder uses, so
     * both calls describe the same sum.
     */
    public static void checkPayAmountLimit(Activity activity, PayInfo payInfo, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("token", getUserInfoToken());
        map.put("money", payInfo.getAmount());
        WanRequest.getInstance().post(activity, Api.URL_SDK_PAY_CHECK_MONEY_LIMIT, map, true, httpResultListener);
    }

    /**
     * Sends the pay types this client supports so the server can reply with the ones it will
     * offer.
     */
    public static void getPayList(Activity activity, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("token", getUserInfoToken());
        // Wrapping the list in an org.json JSONArray makes the value an array object inside the
        // map rather than a plain Java collection.
        map.put("my_type_list", new JSONArray(WanPayWay.getPayList()));
        WanRequest.getInstance().post(activity, Api.URL_SDK_GET_PAY_LIST, map, true, httpResultListener);
    }

    /**
     * payInfo, its RoleInfo and payType must all be non-null, because each is dereferenced while
     * the map is built.
     */
    public static void getOrder(Activity activity, PayInfo payInfo, PayWayList.PayWay payType, HttpCallback httpCallback) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("token", getUserInfoToken());
        map.put("money", payInfo.getAmount());
        map.put("role_name", payInfo.getRoleInfo().getRoleName());
        map.put("server_id", payInfo.getRoleInfo().getZoneId());
        // The order id the game supplies travels as extra_info, while server_id comes from the
        // role's zone id.
        map.put("extra_info", payInfo.getOrderId());
        map.put("pay_type", payType.getPay_type());
        WanRequest.getInstance().post(activity, Api.URL_SDK_GET_ORDER, map, true, httpCallback);
    }

    /**
     * This is the token-based counterpart of getPhoneCodeToResetPassWord, so the user must already
     * be logged in.
     */
    public static void getCodeForBindPhone(Activity activity, String phoneNumberString, HttpCallback httpResultListener) {
        if (DataCheckUtils.isPhoneNumber(phoneNumberString)) {
            Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
            map.put("token", getUserInfoToken());
            //手机号码
            map.put("phone", phoneNumberString);
            // This is the same type value 1 that bindPhone sends, which pairs the requested code
            // with the later binding call.
            map.put("type", 1);
            WanRequest.getInstance().post(activity, Api.URL_SDK_GET_CODE, map, true, httpResultListener);

        } else {
            ToastUtil.showShort("请输入正确的手机号码！");
        }
    }

    /**
     * 绑定手机
     */
    public static void bindPhone(Activity activity, String phoneNumberString, String code, HttpCallback httpResultListener) {
        if (DataCheckUtils.isPhoneNumber(phoneNumberString)) {
            if (DataCheckUtils.isPhoneCode(code)) {
                Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
                map.put("token", getUserInfoToken());
                //手机号码
                map.put("phone", phoneNumberString);
                // This must stay equal to the type used in getCodeForBindPhone for the same flow.
                map.put("type", 1);
                map.put("sms_code", code);
                WanRequest.getInstance().post(activity, Api.URL_SDK_PHONE_BIND, map, true, httpResultListener);
            } else {
                ToastUtil.showShort("请输入正确的6位验证码！");
            }
        } else {
            ToastUtil.showShort("请输入正确的手机号码！");
        }
    }

    /**
     * This is a plain token-only query with no input checks; the answer arrives only through the
     * callback.
     */
    public static void isAdult(Activity activity, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(activity, Api.URL_SDK_IS_ADULT, map, true, httpResultListener);
    }

    /**
     * This is a guest login with the same device and version fields as loginByAccount but no
     * credentials.
     */
    public static void visitorLogin(Activity activity, HttpCallback httpCallback) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("channel_ad_id", getChannelId());
        map.put("random_id", SpUtil.getPhoneRandomId());
        map.put("imei", SpUtil.getPhoneIMei());
        map.put("mac", SpUtil.getPhoneMac());

        map.put("sdk_version", Constants.SDK_VERSION);
        map.put("game_version", AppUtils.getVersionName());
        map.put("game_version_code", AppUtils.getVersionCode());
        map.put("os_version", SpUtil.getPhoneApi());

        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(activity, Api.URL_SDK_VISITOR_INFO, map, true, httpCallback);
    }

    /**
     * Sends a username and password together with the current token. Neither value goes through
     * DataCheckUtils here, so callers must validate them first.
     */
    public static void getOfficialAccount(Activity activity, String username, String password, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("channel_ad_id", getChannelId());
        map.put("token", getUserInfoToken());
        map.put("random_id", SpUtil.getPhoneRandomId());
        map.put("imei", SpUtil.getPhoneIMei());
        map.put("mac", SpUtil.getPhoneMac());
        map.put("sdk_version", Constants.SDK_VERSION);

        map.put("username", username);
        map.put("password", DesTool.encrypt(password));

        map.put("oaid", MdidHelper.getOaid());
        WanRequest.getInstance().post(activity, Api.URL_SDK_OFFICIALACCOUNT, map, true, httpResultListener);
    }

    /**
     * Sends only the user token to the status-update URL. Any status change is left to the server.
     */
    public static void updateUserStatus(Activity activity, HttpCallback httpResultListener) {
        Map<String, Object> map = new HashMap<>(MAP_INITIAL_CAPACITY);
        map.put("token", getUserInfoToken());
        WanRequest.getInstance().post(activity, Api.URL_SDK_UPDATE_STATUS, map, true, httpResultListener);
    }

}
