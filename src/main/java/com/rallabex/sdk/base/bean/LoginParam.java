/*
 * Carries one user's login response, filled by Gson from keys that match the field names exactly.
 * identify_status and visitor_account are the only fields with setters, so they are the only ones
 * that can change after parsing. Every other field stays as the server sent it.
 */
package com.rallabex.sdk.base.bean;

/**
 * 登录接口返回的用户信息（Gson 解析）
 */
public class LoginParam {

    private int userid;
    private String token;
    private String remember_token;
    private String sign;
    /**
     * Kept as text, like sign, matching the String fields of the same names in User.
     */
    private String tstamp;
    private int is_new_user;
    /**
     * 1 账号或游客，2 手机号+密码，3 手机验证码
     */
    private int login_type;
    private String avatar;
    /**
     * Numeric fields missing from the response stay 0 after parsing.
     */
    private int identify_status;
    private int identify_ask;
    private String identify_ask_first;
    /**
     * "1" 游客账号
     */
    private String visitor_account;
    private String phone;
    private int is_pay_user;

    public int getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getRemember_token() {
        return remember_token;
    }

    public String getSign() {
        return sign;
    }

    public String getTstamp() {
        return tstamp;
    }

    public int getIs_new_user() {
        return is_new_user;
    }

    public int getLogin_type() {
        return login_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIdentify_status() {
        return identify_status;
    }

    public void setIdentify_status(int identify_status) {
        this.identify_status = identify_status;
    }

    public int getIdentify_ask() {
        return identify_ask;
    }

    public String getIdentify_ask_first() {
        return identify_ask_first;
    }

    public String getVisitor_account() {
        return visitor_account;
    }

    public void setVisitor_account(String visitor_account) {
        this.visitor_account = visitor_account;
    }

    public String getPhone() {
        return phone;
    }

    public int getIs_pay_user() {
        return is_pay_user;
    }
}
