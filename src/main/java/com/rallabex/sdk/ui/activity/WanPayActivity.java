/*
 * Runs one payment as a chain of asynchronous steps: real-name check, amount-limit check, fetching
 * pay methods, the selection dialog, order creation, then a hand-off to Alipay, the zwx helper or
 * a web dialog. Every error or cancel path, plus the shared PayCallback, ends in payEnd. payEnd
 * reports once to PayImpl and finishes the activity. The pay info is taken from PayImpl in
 * initView and passed to the requests.
 */
package com.rallabex.sdk.ui.activity;

import android.app.Activity;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.PayImpl;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.othersdk.AlipayHelper;
import com.rallabex.sdk.base.othersdk.ZwxPayHelper;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.dialog.PayListDialog;
import com.rallabex.sdk.ui.dialog.PayWebDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 支付页面：实名检查 -> 金额限制检查 -> 支付方式列表 -> 下单 -> 各支付方式，结果回调给 PayImpl
 */
public class WanPayActivity extends WanBaseActivity {
    /**
     * This activity itself, kept so the anonymous callbacks can pass it to requests and dialogs.
     */
    private Activity context;
    private PayInfo payInfo;
    private PayListDialog payListDialog;
    private ZwxPayHelper zwxPayHelper;
    /**
     * Set by the first payEnd call, so any later success, error or cancel result is ignored and
     * PayImpl hears exactly one outcome.
     */
    private boolean isPayEnd;

    /**
     * Shared by every payment channel, so all their results go through the same single-report
     * path.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess() {
            payEnd(true, null);
        }

        @Override
        public void onError(String msg) {
            payEnd(false, msg);
        }
    };

    @Override
    public String setLayoutName() {
        return "wan_activity_pay";
    }

    @Override
    public void initView() {
        context = this;
        // initView runs before initData, so payInfo is set before the first request reads it.
        payInfo = PayImpl.getInstance().getPayInfo();
    }

    @Override
    public void initData() {
        WanRequestHelper.checkRealNameStatusBeforePay(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // need_cer equal to 1 means real-name registration must succeed first; any other
                // value goes straight to the amount check.
                if (JsonUtils.getIntValue(data, "need_cer") == 1) {
                    DialogManager.getInstance().payRealNameDialog(context, true, new RealNameCallback() {
                        @Override
                        public void realNameSucc() {
                            checkAmount();
                        }

                        @Override
                        public void realNameCancel() {
                            // Declining real-name registration ends the payment as a failure with
                            // a cancel message.
                            payEnd(false, "取消支付");
                        }
                    });
                } else {
                    checkAmount();
                }
            }

            @Override
            public void onHttpError(String msg) {
                payEnd(false, msg);
            }
        });
    }

    private void checkAmount() {
        // The response body is not inspected: any success moves on to the pay method list, and
        // only an HTTP error stops the payment.
        WanRequestHelper.checkPayAmountLimit(context, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                getPayList();
            }

            @Override
            public void onHttpError(String msg) {
                payEnd(false, msg);
            }
        });
    }

    private void getPayList() {
        WanRequestHelper.getPayList(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                List<PayWayList.PayWay> list = null;
                // A parse failure leaves list null, and the empty check below turns that into a
                // failure.
                try {
                    list = JsonUtils.jsonToClass(data, PayWayList.class).getPay_list();
                } catch (Exception e) {
                    LogUtil.e("pay list error : " + e.getMessage());
                }
                if (list == null || list.isEmpty()) {
                    payEnd(false, "暂无可用的支付方式");
                    return;
                }
                showPayList(list);
            }

            @Override
            public void onHttpError(String msg) {
                payEnd(false, msg);
            }
        });
    }

    private void showPayList(List<PayWayList.PayWay> list) {
        // The dialog is kept so payEnd can dismiss it if it is still showing when the payment
        // ends.
        payListDialog = PayListDialog.getInstance(context, payInfo, list);
        payListDialog.setOnPayWaySelectListener(new PayListDialog.OnPayWaySelectListener() {
            @Override
            public void onSelect(int position, PayWayList.PayWay payWay) {
                // Each selection requests a new order for the chosen method.
                getOrder(payWay);
            }

            @Override
            public void onCancel() {
                payEnd(false, "取消支付");
            }
        });
    }

    private void getOrder(final PayWayList.PayWay payWay) {
        WanRequestHelper.getOrder(context, payInfo, payWay, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                try {
                    // Malformed order JSON throws here and ends the payment with an order-data
                    // error.
                    toPay(payWay, new JSONObject(data));
                } catch (Exception e) {
                    payEnd(false, "订单数据错误");
                }
            }

            @Override
            public void onHttpError(String msg) {
                payEnd(false, msg);
            }
        });
    }

    private void toPay(PayWayList.PayWay payWay, JSONObject order) {
        LogUtil.i("pay order : " + order);
        // Alipay uses order_info and sign, zwxpay uses pay_id and pay_url, and any other pay_type
        // opens a web dialog with pay_url and every order field.
        switch (payWay.getPay_type()) {
            case "alipay":
                AlipayHelper.pay(context, order.optString("order_info"), order.optString("sign"), payCallback);
                break;
            case "zwxpay":
                // The helper is stored so onResume can forward to it whenever this activity
                // resumes.
                zwxPayHelper = ZwxPayHelper.getInstance();
                zwxPayHelper.pay(context, order.optString("pay_id"), order.optString("pay_url"), payCallback);
                break;
            default:
                // Every order field is copied as a string into params, which the web dialog
                // receives.
                Map<String, Object> params = new HashMap<>();
                Iterator<String> keys = order.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, order.optString(key));
                }
                PayWebDialog.getInstance(context, payWay, order.optString("pay_url"), params, payCallback);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only after zwxpay was chosen; from then on, each resume is forwarded to the helper.
        if (zwxPayHelper != null) {
            zwxPayHelper.onResume();
        }
    }

    private void payEnd(boolean isSuccess, String msg) {
        if (isPayEnd) {
            return;
        }
        isPayEnd = true;
        // The list dialog may still be open, for example after a failed order request, so it is
        // closed before the activity finishes.
        if (payListDialog != null && payListDialog.isShowing()) {
            payListDialog.dismiss();
        }
        if (isSuccess) {
            PayImpl.getInstance().paySuccess();
        } else {
            PayImpl.getInstance().payFail(msg);
        }
        finish();
    }
}
