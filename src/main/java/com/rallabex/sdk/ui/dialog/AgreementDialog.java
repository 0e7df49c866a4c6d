/*
 * Non-cancellable dialog that loads an agreement page in a WebView and reports the user's choice:
 * agree calls onOk, and disagree calls onCancel with this dialog. It shows itself from the
 * constructor unless the activity is finishing.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * 用户协议弹窗：同意给 onOk，不同意给 onCancel
 */
public class AgreementDialog extends BaseDialog implements View.OnClickListener {

    private final DialogClickCallBack callBack;
    private final TextView tvAgree, tvDisagree;

    public static AgreementDialog getInstance(Activity context, String url, DialogClickCallBack callBack) {
        return new AgreementDialog(context, url, callBack);
    }

    private AgreementDialog(Activity context, String url, DialogClickCallBack callBack) {
        super(context);
        this.callBack = callBack;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_agreement"));
        WebView webView = getViewByName("wan_web_agreement");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        tvAgree = getViewByName("wan_tv_agreement_agree");
        tvDisagree = getViewByName("wan_tv_agreement_disagree");
        tvAgree.setOnClickListener(this);
        tvDisagree.setOnClickListener(this);
        // Showing a dialog on a finishing activity fails with a bad window token, so in that case
        // the dialog is built but never shown.
        if (context != null && !context.isFinishing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs, so with a null callback a click only
        // dismisses it.
        dismiss();
        if (callBack == null) {
            return;
        }
        if (v == tvAgree) {
            callBack.onOk();
        } else if (v == tvDisagree) {
            callBack.onCancel(this);
        }
    }
}
