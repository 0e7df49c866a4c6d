/*
 * Dialog for binding a phone number. Get-code sends the trimmed phone to the server and starts a
 * 60 second countdown on success. Bind sends the phone and code, and on success closes the dialog
 * and calls onOk. The close button cancels the timer, dismisses and calls onCancel. The back key
 * and outside touches are disabled, so the user leaves through these buttons.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

/**
 * @description 付费用户绑定手机号的弹窗
 */

public class PhoneBindingDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Resend lock period in seconds, multiplied by 1000 for the CountDownTimer.
     */
    private static final int CODE_WAIT_SECONDS = 60;
    private Activity activity;
    private DialogClickCallBack dialogClickCallBack;
    private EditText etPhone, etCode;
    private TextView tvGetCode, tvBind, tvClose;
    private CountDownTimer countDownTimer;

    public static PhoneBindingDialog getInstance(Activity context, DialogClickCallBack dialogClickCallBack) {
        return new PhoneBindingDialog(context, dialogClickCallBack);
    }

    private PhoneBindingDialog(Activity context, DialogClickCallBack dialogClickCallBack) {
        super(context);
        this.activity = context;
        this.dialogClickCallBack = dialogClickCallBack;
        setTitle(null);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_phone_binding"));
        etPhone = (EditText) getViewByName("wan_et_bind_phone");
        etCode = (EditText) getViewByName("wan_et_bind_code");
        tvGetCode = (TextView) getViewByName("wan_tv_bind_get_code");
        tvBind = (TextView) getViewByName("wan_tv_bind_ok");
        tvClose = (TextView) getViewByName("wan_tv_bind_close");
        tvGetCode.setOnClickListener(this);
        tvBind.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        if (context != null && !context.isFinishing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // The phone is read on every click because both request buttons send it; no local format
        // check is done.
        final String phone = etPhone.getText().toString().trim();
        if (v == tvGetCode) {
            WanRequestHelper.getCodeForBindPhone(activity, phone, new HttpCallback() {
                @Override
                public void onHttpSuccess(String data) {
                    ToastUtil.showShort("验证码已发送");
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable.
                    startCountDown();
                }

                @Override
                public void onHttpError(String msg) {
                    ToastUtil.showShort(msg);
                }
            });
        } else if (v == tvBind) {
            WanRequestHelper.bindPhone(activity, phone, etCode.getText().toString().trim(), new HttpCallback() {
                @Override
                public void onHttpSuccess(String data) {
                    ToastUtil.showShort("绑定手机号成功");
                    // close runs before onOk, so the timer is stopped and the dialog gone before
                    // the caller reacts.
                    close();
                    dialogClickCallBack.onOk();
                }

                @Override
                public void onHttpError(String msg) {
                    ToastUtil.showShort(msg);
                }
            });
        } else if (v == tvClose) {
            close();
            dialogClickCallBack.onCancel(this);
        }
    }

    private void startCountDown() {
        // Disabling the button blocks repeated code requests while the countdown runs.
        tvGetCode.setEnabled(false);
        countDownTimer = new CountDownTimer(CODE_WAIT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: with 59400 ms left, (59400 + 999) / 1000 = 60, shown
                // as 60s.
                tvGetCode.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is re-enabled with the default prompt text.
                tvGetCode.setEnabled(true);
                tvGetCode.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    private void close() {
        // The timer exists only once a code has been sent, so it can be null here.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        dismiss();
    }
}
