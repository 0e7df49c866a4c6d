/*
 * Real-name entry dialog used for both login and payment; the type string is sent along with the
 * request. Confirm submits the trimmed name and id number. On success it marks LoginImpl as
 * real-name verified, sets the user's identify_status to 1, dismisses and calls onOk. Cancelling
 * through the cancel button, or the back key when allowed, reaches onCancel through the cancel
 * listener. The close button, shown only after setOnPayCancelListener, reports realNameCancel
 * instead.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

/**
 * @description 实名认证弹窗，type为login或pay
 */

public class RealNameRegistrationDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private String type;
    private DialogClickCallBack dialogClickCallBack;
    /**
     * Set only by setOnPayCancelListener, which is also what makes the close button visible.
     */
    private RealNameCallback payCancelListener;
    private EditText etName, etIdNumber;
    private TextView tvConfirm, tvCancel, tvClose;

    public static RealNameRegistrationDialog getInstance(Activity context, String htmlTips, String type, boolean isCancelable, DialogClickCallBack dialogClickCallBack) {
        return new RealNameRegistrationDialog(context, htmlTips, type, isCancelable, dialogClickCallBack);
    }

    private RealNameRegistrationDialog(Activity context, String htmlTips, String type, boolean isCancelable, final DialogClickCallBack dialogClickCallBack) {
        super(context);
        this.activity = context;
        this.type = type;
        this.dialogClickCallBack = dialogClickCallBack;
        setTitle(null);
        // isCancelable controls both the back key and whether the cancel button is shown.
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_real_name"));
        ((TextView) getViewByName("wan_tv_real_name_tips")).setText(Html.fromHtml(htmlTips));
        etName = (EditText) getViewByName("wan_et_real_name");
        etIdNumber = (EditText) getViewByName("wan_et_real_name_id");
        tvConfirm = (TextView) getViewByName("wan_tv_real_name_ok");
        tvCancel = (TextView) getViewByName("wan_tv_real_name_cancel");
        tvClose = (TextView) getViewByName("wan_tv_real_name_close");
        tvCancel.setVisibility(isCancelable ? View.VISIBLE : View.GONE);
        // Hidden until a payment caller registers a close listener.
        tvClose.setVisibility(View.GONE);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        // The cancel button, through cancel(), and the back key, when cancellable, both arrive
        // here, giving one path to onCancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogClickCallBack.onCancel(RealNameRegistrationDialog.this);
            }
        });
        if (context != null && !context.isFinishing()) {
            show();
        }
    }

    /**
     * 支付时的关闭按钮：关闭弹窗并回调realNameCancel
     */
    public void setOnPayCancelListener(RealNameCallback payCancelListener) {
        this.payCancelListener = payCancelListener;
        tvClose.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == tvConfirm) {
            WanRequestHelper.realNameConfirm(activity, etName.getText().toString().trim(),
                    etIdNumber.getText().toString().trim(), type, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(String data) {
                            // Local login state is updated before dismissing, so code that reacts
                            // to onOk already sees the user as verified.
                            LoginImpl.getInstance().setRealName(true);
                            // identify_status is updated only when a user record is loaded.
                            if (null != LoginImpl.getInstance().getUserInfo()) {
                                LoginImpl.getInstance().getUserInfo().setIdentify_status(1);
                            }
                            dismiss();
                            dialogClickCallBack.onOk();
                        }

                        @Override
                        public void onHttpError(String msg) {
                            // On error the message is toasted and the dialog stays open so the
                            // input can be corrected.
                            ToastUtil.showShort(msg);
                        }
                    });
        } else if (v == tvCancel) {
            cancel();
        } else if (v == tvClose) {
            // dismiss, unlike cancel, does not fire the cancel listener, so closing during payment
            // reports realNameCancel without onCancel.
            dismiss();
            payCancelListener.realNameCancel();
        }
    }
}
