/*
 * Runs an H5 WeChat payment in a WebView and checks the result when the host activity resumes. pay
 * stores the activity, callback, payment tag and URL, then opens the page. onResume, which the
 * host must forward, queries the order state and calls the callback on the UI thread. It then
 * clears the tag and URL, so each payment is reported once.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ulopay.android.h5_library.manager.CheckOderManager;
import com.ulopay.android.h5_library.manager.WebViewManager;
import com.rallabex.sdk.base.callback.PayCallback;

/**
 * H5微信支付工具类，onResume时查询支付结果
 */
public class ZwxPayHelper {

    private Activity context;
    private PayCallback payCallback;
    private String payId;
    private String payUrl;

    /**
     * Each call returns a new helper, so the caller must keep the same instance for both pay and
     * onResume.
     */
    public static ZwxPayHelper getInstance() {
        return new ZwxPayHelper();
    }

    private ZwxPayHelper() {
    }

    public void pay(Activity activity, String payTag, String url, PayCallback payCallback) {
        this.payCallback = payCallback;
        context = activity;
        payId = payTag;
        // The suffix begins with "&", so it becomes a proper parameter only when url already has a
        // query part, e.g. "...?order=1" becomes "...?order=1&type=android".
        payUrl = url + "&type=android";
        WebViewManager manager = new WebViewManager(context, true);
        manager.showWeiXinView(payUrl);
    }

    public void onResume() {
        // Before pay, or after a result has been handled, payId is null and resuming does nothing.
        if (TextUtils.isEmpty(payId)) {
            return;
        }
        if (TextUtils.isEmpty(payUrl)) {
            return;
        }
        new CheckOderManager().checkState(context, payUrl, payId, new CheckOderManager.QueryPayListener() {
            @Override
            public void getPayState(final String payResult) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Any state other than "SUCCESS" (case-insensitive) counts as an error,
                        // and the raw state string is passed on as the message.
                        if ("SUCCESS".equalsIgnoreCase(payResult)) {
                            if (payCallback != null) {
                                payCallback.onSuccess();
                            }
                        } else {
                            if (payCallback != null) {
                                payCallback.onError(payResult);
                            }
                        }
                        payId = null;
                        payUrl = null;
                    }
                });
            }
        });
    }

}
