/*
 * Opens WanPayActivity for a payment and allows it only when enough time has passed since the last
 * one, using a timestamp stored with SpUtil. The PayInfo and callback are kept so the pay screen
 * can read the order through getPayInfo and report the result through paySuccess or payFail.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.content.Intent;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.activity.WanPayActivity;

public class PayImpl {

    private static PayImpl instance;
    private PayInfo paramInfo;
    private PayCallback payCallback;

    public static PayImpl getInstance() {
        if (instance == null) {
            synchronized (PayImpl.class) {
                if (instance == null) {
                    instance = new PayImpl();
                }
            }
        }
        return instance;
    }

    private void setPayTime() {
        SpUtil.put("wan_pay", System.currentTimeMillis());
    }

    private boolean canPayAgain() {
        // Whole seconds since the last payment, using integer division. For example, 3999 ms gives
        // 3 and is refused, while 4000 ms gives 4 and is allowed. With no stored time the default
        // is 0, so the first payment passes.
        long lastTime = (long) SpUtil.get("wan_pay", (long) 0);
        long nowTime = System.currentTimeMillis();
        long differentTime = (nowTime - lastTime) / 1000;
        if (differentTime > 3) {
            return true;
        }
        return false;
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallback payCallback) {
        LogUtil.i(payInfo.toString());
        if (canPayAgain()) {
            this.paramInfo = payInfo;
            this.payCallback = payCallback;
            Intent intent = new Intent(activity, WanPayActivity.class);
            activity.startActivity(intent);
            // The time is stored only for an accepted request, so refused attempts do not extend
            // the wait.
            setPayTime();
        } else {
            // the running pay keeps its own info and callback
            payCallback.onError("支付请求过于频繁，请稍微再试！");
        }
    }

    public PayInfo getPayInfo() {
        return paramInfo;
    }

    public void paySuccess() {
        // The purchase event is recorded even when no callback is set.
        EventCountUtil.setPurchase(paramInfo);
        if (null != payCallback) {
            payCallback.onSuccess();
        }
    }

    public void payFail(String msg) {
        if (null != payCallback) {
            payCallback.onError(msg);
        }
    }
}
