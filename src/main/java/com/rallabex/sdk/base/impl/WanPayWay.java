/*
 * Exposes a fixed list of payment type codes. getPayList wraps the array with Arrays.asList, which
 * gives a fixed-size list, so callers cannot add or remove entries.
 */
package com.rallabex.sdk.base.impl;

import java.util.Arrays;
import java.util.List;

/**
 * SDK 支持的支付方式：alipay 走支付宝 SDK，zwxpay 走 H5 微信支付，其余走支付网页。
 */
public class WanPayWay {

    private static final String[] PAY_TYPES = {"alipay", "chalipay", "zwxpay", "unionpay", "chinapay",
            "wftpay", "wxgfpay", "xzfpay", "xcxpay", "yeepay"};

    public static List<String> getPayList() {
        return Arrays.asList(PAY_TYPES);
    }
}
