/*
 * Builds each endpoint URL once, when the class is loaded, by joining API_BASE and a path with
 * plain string concatenation. The endpoints cover init, registration, several login kinds,
 * verification codes, phone binding, account history, messages, reporting, real-name and adult
 * checks, status updates and payment. Because the values are constants fixed at load, they never
 * change while the app runs.
 */
package com.rallabex.sdk.base.http;

import com.rallabex.sdk.base.config.Constants;

/**
 * 接口地址：API_BASE + "sdk/" + 常量名后缀的小写
 */
public class Api {

    /**
     * No separator is added, so API_BASE must end with a slash: a base of api/ gives api/sdk/init,
     * while api gives apisdk/init. An empty base leaves a bare relative path such as sdk/init.
     */
    public static final String URL_SDK_INIT = Constants.API_BASE + "sdk/init";
    public static final String URL_SDK_FASTER_REGISTER = Constants.API_BASE + "sdk/faster_register";
    public static final String URL_SDK_REGISTER = Constants.API_BASE + "sdk/register";
    public static final String URL_SDK_LOGIN_BY_ACCOUNT = Constants.API_BASE + "sdk/login_by_account";
    public static final String URL_SDK_LOGIN_BY_PHONE_AND_PASSWORD = Constants.API_BASE + "sdk/login_by_phone_and_password";
    public static final String URL_SDK_LOGIN_BY_PHONE_CODE = Constants.API_BASE + "sdk/login_by_phone_code";
    public static final String URL_SDK_LOGIN_BY_AUTO = Constants.API_BASE + "sdk/login_by_auto";
    public static final String URL_SDK_VISITOR_INFO = Constants.API_BASE + "sdk/visitor_info";
    public static final String URL_SDK_OFFICIALACCOUNT = Constants.API_BASE + "sdk/officialaccount";
    public static final String URL_SDK_GET_PHONE_CODE = Constants.API_BASE + "sdk/get_phone_code";
    public static final String URL_SDK_GET_CHECKCODE_BEFORE_LOGIN = Constants.API_BASE + "sdk/get_checkcode_before_login";
    public static final String URL_SDK_GET_CODE = Constants.API_BASE + "sdk/get_code";
    public static final String URL_SDK_GET_BACK_PASSWORD = Constants.API_BASE + "sdk/get_back_password";
    public static final String URL_SDK_PHONE_BIND = Constants.API_BASE + "sdk/phone_bind";
    public static final String URL_SDK_HISTORY_ACCOUNT = Constants.API_BASE + "sdk/history_account";
    public static final String URL_SDK_PERSONAL_MESSAGE = Constants.API_BASE + "sdk/personal_message";
    public static final String URL_SDK_USER_INFO_UPLOAD = Constants.API_BASE + "sdk/user_info_upload";
    public static final String URL_SDK_REAL_NAME_CONFIRM = Constants.API_BASE + "sdk/real_name_confirm";
    public static final String URL_SDK_IS_ADULT = Constants.API_BASE + "sdk/is_adult";
    public static final String URL_SDK_UPDATE_STATUS = Constants.API_BASE + "sdk/update_status";
    public static final String URL_SDK_PAY_CHECK_CER = Constants.API_BASE + "sdk/pay_check_cer";
    public static final String URL_SDK_PAY_CHECK_MONEY_LIMIT = Constants.API_BASE + "sdk/pay_check_money_limit";
    public static final String URL_SDK_GET_PAY_LIST = Constants.API_BASE + "sdk/get_pay_list";
    public static final String URL_SDK_GET_ORDER = Constants.API_BASE + "sdk/get_order";

    /**
     * Private so the class is used only for its constants.
     */
    private Api() {
    }
}
