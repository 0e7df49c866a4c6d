/*
 * Checks user input against fixed regular expressions. Each public method returns false for null;
 * otherwise the whole string must match, since matcher().matches() anchors both ends.
 */
package com.rallabex.sdk.base.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class DataCheckUtils {

    /**
     * Only ASCII letters and digits count; a name with an underscore or 19 characters fails.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9]{3,18}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    /**
     * Any second digit is accepted, so 10000000000 matches.
     */
    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern PHONE_CODE = Pattern.compile("^[0-9]{6}$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]{2,15}$");
    /**
     * Only length and characters are checked: 17 digits followed by a digit or X in either case.
     */
    private static final Pattern ID_CARD = Pattern.compile("^[0-9]{17}[0-9Xx]$");

    private DataCheckUtils() {
    }

    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }

    /**
     * 用户名：3-18位字母数字
     */
    public static boolean isUserName(String text) {
        return matches(USER_NAME, text);
    }

    /**
     * 密码：6-20位字母数字
     */
    public static boolean isPassword(String text) {
        return matches(PASSWORD, text);
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isPhoneNumber(String text) {
        return matches(PHONE, text);
    }

    /**
     * 验证码：6位数字
     */
    public static boolean isPhoneCode(String text) {
        return matches(PHONE_CODE, text);
    }

    /**
     * 真实姓名：2-15个汉字
     */
    public static boolean isName(String text) {
        return matches(NAME, text);
    }

    /**
     * 身份证号：18位，末位可为X
     */
    public static boolean isId(String text) {
        return matches(ID_CARD, text);
    }
}
