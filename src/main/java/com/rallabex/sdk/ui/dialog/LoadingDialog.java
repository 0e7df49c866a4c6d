/*
 * Non-cancellable waiting dialog whose message text can be changed while it is shown.
 */
package com.rallabex.sdk.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * 等待框
 */
public class LoadingDialog extends BaseDialog {

    private TextView tvLoadingMsg;

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_loading"));
        // The message view is looked up once here so setLoadingMsg can update it later.
        tvLoadingMsg = getViewByName("wan_tv_loading_msg");
    }

    public void setLoadingMsg(String msg) {
        tvLoadingMsg.setText(msg);
    }
}
