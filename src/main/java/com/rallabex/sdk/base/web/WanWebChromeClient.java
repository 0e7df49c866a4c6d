package com.rallabex.sdk.base.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 网页选择文件：openFileChooser 是 Android 5.0 以前的系统调用的（隐藏接口），以后的系统调用 onShowFileChooser
 */
public class WanWebChromeClient extends WebChromeClient {

    // Android < 3.0
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
    }

    // Android 3.0 - 4.0
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
    }

    // Android 4.1 - 4.4
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
    }
}
