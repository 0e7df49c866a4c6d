// Stand-in for the Alipay SDK's PayTask (billing stand-in): answers unpaid, unless a test's own
// call to setNextPaid(true) makes the next answer paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    private static boolean nextPaid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: the next pay() answers paid (9000) when true; it is used up by that answer.
     */
    public static synchronized void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    /**
     * Answers in the form resultStatus={...};result={...};memo={...}.
     */
    public String pay(String orderInfo) {
        String status;
        String result;
        String memo;
        if (orderInfo == null || !orderInfo.contains("sign=\"") || orderInfo.contains("sign=\"\"")) {
            status = "4000";
            result = "订单信息错误";
            memo = "订单未签名";
        } else if (takePaid()) {
            status = "9000";
            result = orderInfo + "&success=\"true\"";
            memo = "支付成功";
        } else {
            status = "6001";
            result = "支付未完成";
            memo = "用户中途取消";
        }
        String answer = "resultStatus={" + status + "};result={" + result + "};memo={" + memo + "}";
        Log.i(TAG, "pay(" + (activity == null ? "" : activity.getClass().getSimpleName()) + "): " + answer);
        return answer;
    }
}
