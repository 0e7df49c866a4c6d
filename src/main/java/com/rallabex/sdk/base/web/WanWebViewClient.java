package com.rallabex.sdk.base.web;

import android.webkit.WebViewClient;

/**
 * SDK 网页的 WebViewClient，页面开始与结束由使用方覆写
 */
public class WanWebViewClient extends WebViewClient {
}
