/*
 * Shows a modal prompt with a title, a message and an OK button, plus a cancel button only when a
 * cancel label is given, and reports the tapped button to a DialogClickCallBack. Each factory
 * calls the private constructor, which builds the views and shows the dialog at once; the static
 * getInstance calls fill in a fixed default title, and the shortest one also fills in a fixed OK
 * label.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * @description 提示弹窗：确定，或确定与取消两个按钮
 */

public class TipsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Optional; when it is null, either button only dismisses the dialog.
     */
    private DialogClickCallBack dialogClickCallBack;
    /**
     * Kept as fields so that onClick can tell the two buttons apart by identity.
     */
    private TextView tvOk, tvCancel;

    /**
     * 只有确定按钮的提示
     */
    public static TipsDialog getInstance(Activity context, String tips, DialogClickCallBack dialogClickCallBack) {
        // Passing null as the cancel label makes the constructor hide the cancel button, so only
        // OK remains.
        return new TipsDialog(context, "提示", "确定", null, tips, dialogClickCallBack);
    }

    public static TipsDialog getInstance(Activity context, String okText, String cancelText, String message, DialogClickCallBack dialogClickCallBack) {
        return new TipsDialog(context, "提示", okText, cancelText, message, dialogClickCallBack);
    }

    public static TipsDialog getInstance(Activity context, String title, String okText, String cancelText, String message, DialogClickCallBack dialogClickCallBack) {
        return new TipsDialog(context, title, okText, cancelText, message, dialogClickCallBack);
    }

    private TipsDialog(Activity context, String title, String okText, String cancelText, String message, DialogClickCallBack dialogClickCallBack) {
        super(context);
        this.dialogClickCallBack = dialogClickCallBack;
        setTitle(null);
        // Back and outside taps cannot close the dialog, so it closes only through one of its two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_tips"));
        ((TextView) getViewByName("wan_tv_tips_title")).setText(title);
        ((TextView) getViewByName("wan_tv_tips_message")).setText(message);
        tvOk = (TextView) getViewByName("wan_tv_tips_ok");
        tvCancel = (TextView) getViewByName("wan_tv_tips_cancel");
        tvOk.setText(okText);
        // A null label hides the cancel view with GONE. An empty string is not null, so it still
        // shows an empty cancel button.
        if (null == cancelText) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setText(cancelText);
        }
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The dialog is shown only for a live activity; for a null or finishing activity it is
        // built but left hidden.
        if (context != null && !context.isFinishing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, so the callback can open another
        // dialog without this one still on screen.
        dismiss();
        if (null == dialogClickCallBack) {
            return;
        }
        if (v == tvOk) {
            dialogClickCallBack.onOk();
        } else if (v == tvCancel) {
            // onCancel receives this dialog, while onOk receives nothing.
            dialogClickCallBack.onCancel(this);
        }
    }
}
