/*
 * Dialog button handler: subclasses must handle OK, while cancel dismisses the dialog only if it
 * is non-null and showing.
 */
package com.rallabex.sdk.base.callback;

import android.app.Dialog;

/**
 * 弹窗按钮回调：确定必须处理，取消默认关闭弹窗
 */
public abstract class DialogClickCallBack {

    public abstract void onOk();

    public void onCancel(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
