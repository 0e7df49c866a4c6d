/*
 * Runs one payment in a full-screen WebView and turns the page's outcome into a PayCallback
 * result. The constructor sets up the WebView, loads the payment page in the way the PayWay's pay
 * type needs, and shows itself. http and https links stay inside the WebView, while any other
 * scheme is handed to an outside app by an ACTION_VIEW intent. The page reports its result by a
 * JavaScript alert whose text is success or failure, and either one ends with the callback being
 * called and the dialog dismissed. The back key asks for confirmation through a TipsDialog and
 * reports a cancel as a failure.
 */
package com.rallabex.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.web.WebHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * @description 支付 弹出的webView窗口。
 */

public class PayWebDialog extends BaseDialog {
    /**
     * Exact alert texts the payment page uses to report its outcome; any other alert text is only
     * logged.
     */
    private final String PAY_RESULT_SUCCESS = "success";
    private final String PAY_RESULT_FAIL = "failure";
    private String url;
    private WebView webView;
    private PayWayList.PayWay payWay;
    private PayCallback payCallback;
    private Activity activity;
    private ProgressBar progressBar;
    private TipsDialog exitDialog;
    /**
     * Extra data some pay types need: unionPayData for unionpay and officialDoMainUrl for wxgfpay.
     */
    private Map<String, Object> params;

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart so the window fills the screen each time the dialog is shown.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static PayWebDialog getInstance(Activity context, PayWayList.PayWay payWay, String url, Map<String, Object> params, PayCallback payCallback) {
        return new PayWebDialog(context, payWay, url, params, payCallback);
    }

    private PayWebDialog(Activity context, PayWayList.PayWay payWay, String url, Map<String, Object> params, PayCallback payCallback) {
        super(context);
        this.activity = context;
        this.url = url;
        this.payWay = payWay;
        this.params = params;
        this.payCallback = payCallback;
        LogUtil.i(url);
        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.setContentView(ResourceUtil.getLayoutId("wan_dialog_web"));
        progressBar = (ProgressBar) getViewByName("wan_progress_web_bar");
        webView = (WebView) getViewByName("wan_web_content");
        // webViewInit must come before showWeb so the clients and settings are in place before the
        // first load.
        webViewInit();
        showWeb();
        if (context != null && !context.isFinishing()) {
            show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webViewInit() {
        webView.requestFocus();
        // The field takes whatever WebHelper.init returns, and the settings below apply to that
        // view.
        webView = WebHelper.init(activity, webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);//是否设置为 JS 交互。
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存，总是从网络上取数据。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//自适应屏幕
        webSettings.setUseWideViewPort(true);         // 支持 viewport 宽度。
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web addresses itself; any other scheme is
                // passed to openPayIntent, and the WebView does not load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                openPayIntent(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtil.i("web alert :" + message);
                // Both checks use exact equality, so an alert such as Success only gets logged and
                // confirmed.
                if (message.equals(PAY_RESULT_SUCCESS)) {
                    paySuccess();
                }
                if (message.equals(PAY_RESULT_FAIL)) {
                    payFail("pay fail");
                }
                // Confirming the result and returning true means no alert box is shown to the
                // user.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                showProgressBar(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void showProgressBar(int newProgress) {
        // The bar is hidden only at 100 percent; every other value shows it with that progress.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    private void showWeb() {
        switch (payWay.getPay_type()) {
            case "unionpay":
                // Without params nothing is loaded and the WebView stays blank.
                if (params == null) {
                    return;
                }
                // unionPayData is a JSON object turned into a form body: {"a":"1 2","b":"x"}
                // becomes &a=1+2&b=x in key iteration order, then a=1+2&b=x once the leading
                // ampersand is dropped.
                String unionPayData = params.get("unionPayData").toString();
                String content = "";
                try {
                    JSONObject data = new JSONObject(unionPayData);
                    Iterator it = data.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        StringBuilder builder = new StringBuilder();
                        builder.append("&").append(key).append("=").append(URLEncoder.encode(data.getString(key), "UTF-8"));
                        content = content + builder.toString();
                    }
                    // With no keys, substring(1, 0) throws, the exception is caught, and an empty
                    // body is posted.
                    content = content.substring(1, content.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.postUrl(url, EncodingUtils.getBytes(content, "base64"));
                break;
            case "wxgfpay":
                if (params == null) {
                    return;
                }
                // Both branches load url as if reached from officialDomainUrl: newer releases do
                // it by a script redirect inside a page whose base URL is that domain, older ones
                // by an explicit Referer header.
                String officialDomainUrl = params.get("officialDoMainUrl").toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String data = "<script>window.location.href=\"" + url + "\";</script>";
                    webView.loadDataWithBaseURL(officialDomainUrl, data, "text/html", "utf-8", null);
                } else {
                    LogUtil.e("1111");
                    Map<String, String> extraHeaders = new HashMap<>(10);
                    extraHeaders.put("Referer", officialDomainUrl);
                    webView.loadUrl(url, extraHeaders);
                }
                break;
            default:
                // Every other pay type is a plain GET of url.
                webView.loadUrl(url);
                break;
        }

    }


    private void openPayIntent(String url) {
        try {
            // When no app can handle the link, the exception is caught and only logged, and the
            // WebView stays on its current page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.i("go to intent error!");
        }
    }

    /**
     * The callback runs before the dismiss, and a missing callback still closes the dialog.
     */
    private void paySuccess() {
        if (payCallback != null) {
            payCallback.onSuccess();
        }
        PayWebDialog.this.dismiss();
    }

    private void payFail(String msg) {
        if (payCallback != null) {
            payCallback.onError(msg);
        }
        PayWebDialog.this.dismiss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key alone does not close the payment
        // page; the confirmation dialog is built once and reused on later presses.
        if (exitDialog == null) {
            exitDialog = TipsDialog.getInstance(activity, "退出", "取消", "支付尚未完成，是否退出支付？", new DialogClickCallBack() {
                @Override
                public void onOk() {
                    // Confirming the exit reports a failure with the message pay cancel. to the
                    // PayCallback.
                    payFail("pay cancel.");
                    dismiss();
                }
            });
        } else {
            exitDialog.show();
        }
    }
}
