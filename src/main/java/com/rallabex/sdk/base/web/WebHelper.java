/*
 * Applies the SDK's common WebView settings and returns the same WebView, so the call can be
 * chained.
 */
package com.rallabex.sdk.base.web;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 的公共设置
 */
public class WebHelper {
    /** 网页调用 SDK 的 JS 接口名：window.wanSdk.H5GameMutually(action, message) */
    public static final String JsName = "wanSdk";

    /**
     * Enables JavaScript and DOM storage; wide viewport together with overview mode zooms pages
     * out to fit the view width.
     */
    public static WebView init(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return webView;
    }
}
