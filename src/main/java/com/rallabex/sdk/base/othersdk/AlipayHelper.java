/*
 * Runs an Alipay payment off the main thread and reports the outcome on the UI thread. pay appends
 * the signature to the order string, and a new Thread runs PayTask.pay. The parsed status then
 * picks onSuccess or onError on the PayCallback.
 */
package com.rallabex.sdk.base.othersdk;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.swiftfintech.pay.activity.PayResult;
import com.rallabex.sdk.base.callback.PayCallback;

public class AlipayHelper {
    public static void pay(final Activity context,String payOrderInfo, String sign, final PayCallback payCallback) {

        // For example, order "a=1" with sign "S" becomes a=1&sign="S"&sign_type="RSA".
        final String payInfo = payOrderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                // PayTask.pay blocks until the payment flow ends, which is why it runs on this
                // worker thread.
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                final String resultInfo = payResult.getResult();
                // resultStatus 为“9000”或“8000”时按支付成功回调
                if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                    if (payCallback != null) {
                        // Posted to the Activity's UI thread so the callback can touch views.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payCallback.onSuccess();
                            }
                        });
                    }
                } else {
                    // 其他状态按支付失败回调
                    if (payCallback != null) {
                        // Any other status, including null, goes to onError with the parsed result
                        // text, posted to the UI thread in the same way.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payCallback.onError(resultInfo);
                            }
                        });
                    }
                }
            }
        };


        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
