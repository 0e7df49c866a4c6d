// Stand-in for the ulopay H5 payment SDK's CheckOderManager (billing stand-in): the order state
// query answers "NOTPAY", unless a test's own call to setNextPaid(true) makes the next answer "SUCCESS".
package com.ulopay.android.h5_library.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class CheckOderManager {

    private static final String TAG = "CheckOderManager";

    private static boolean nextPaid = false;

    public interface QueryPayListener {
        void getPayState(String payResult);
    }

    /**
     * Test hook: the next checkState answers "SUCCESS" when true; it is used up by that answer.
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
     * Answers the listener on the calling thread: "FAIL" without a pay id or url, else
     * "SUCCESS" or "NOTPAY".
     */
    public void checkState(Context context, String payUrl, String payId, QueryPayListener listener) {
        String state;
        if (TextUtils.isEmpty(payId) || TextUtils.isEmpty(payUrl)) {
            state = "FAIL";
        } else {
            state = takePaid() ? "SUCCESS" : "NOTPAY";
        }
        Log.i(TAG, "checkState " + payId + ": " + state);
        if (listener != null) {
            listener.getPayState(state);
        }
    }
}
