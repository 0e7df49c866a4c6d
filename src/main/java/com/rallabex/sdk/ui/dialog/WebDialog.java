/*
 * Hosts a web page in a WebView inside a dialog and exposes a JavaScript bridge through which the
 * page triggers account, login and window actions in the app. The private constructor sets up the
 * WebView, wires the title bar, loads the URL and then shows the dialog if the Activity is still
 * alive. The static factories choose between a sized panel and a full-screen window, with or
 * without a title. File uploads are passed to an OnChoosePhotoListener and answered later through
 * getPhotoResult. Bridge calls arrive on the WebView's background thread, so creating dialogs and
 * calling back into JavaScript are posted to the Activity's UI thread.
 */
package com.rallabex.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.download.SystemDownload;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.base.web.WanWebChromeClient;
import com.rallabex.sdk.base.web.WanWebViewClient;
import com.rallabex.sdk.base.web.WebHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WebDialog extends Dialog {
    private Activity context;
    private String url;
    private String titleText;
    private boolean isFullScreen = false;

    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private ImageView imgBack;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Pending file-chooser callbacks: the Uri form is set by the openFileChooser overloads and the
     * Uri[] form by onShowFileChooser. Each is cleared once it has received a value.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private OnChoosePhotoListener choosePhotoListener;

    private AndroidForJs androidForJs;//JS回调接口，从Web向Android发出请求
    /**
     * True until a load first reports 100% progress; after that the progress bar is no longer
     * shown for later loads.
     */
    private boolean isFirst = true;

    /**
     * Sizing runs on every start, so the panel follows whichever side of the screen is currently
     * longer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setDialogWindow();
    }

    /** 获取一个非全屏的webdialog */
    public static WebDialog getInstance(final Activity context, final String url) {
        // The empty title makes initData hide the title bar.
        return new WebDialog(context, url, false, "");
    }

    /** 获取一个全屏的webdialog，无标题 */
    public static WebDialog getFullScreenDialog(final Activity context, final String url) {
        return new WebDialog(context, url, true, "");
    }

    /** 获取一个全屏的webdialog，带标题 */
    public static WebDialog getFullScreenDialog(final Activity activity, final String url, final String title) {
        return new WebDialog(activity, url, true, title);
    }

    /**
     * initView must run before initData, because initData calls loadUrl on the WebView it creates.
     * When the Activity is null or finishing, the caller gets a dialog that has not been shown.
     */
    private WebDialog(Activity context, String url, boolean isFullScreen, String title) {
        super(context, ResourceUtil.getResStyle("wand_style_dialog"));
        this.titleText = title;
        this.url = url;
        this.context = context;
        this.isFullScreen = isFullScreen;
        setContentView(ResourceUtil.getLayoutId("wan_dialog_web"));
        initView();
        initData();
        if (context != null && !context.isFinishing()) {
            show();
        }
    }


    /**
     * In landscape the panel takes 40% of the screen width at full height on the left edge; in
     * portrait it spans the full width and 65% of the height at the bottom. A 2400x1080 screen
     * gives a 960-pixel-wide panel, and a 1080x2400 screen gives a 1560-pixel-tall one.
     * Full-screen dialogs ignore these sizes but still take the gravity.
     */
    private void setDialogWindow() {
        boolean isLand = ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight();
        int width;
        int height;
        int gravity;
        if (isLand) {
            width = ScreenUtils.getScreenWidth() * 40 / 100;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            gravity = Gravity.LEFT;
        } else {
            width = ScreenUtils.getScreenWidth();
            height = ScreenUtils.getScreenHeight() * 65 / 100;
            gravity = Gravity.BOTTOM;
        }
        if(isFullScreen){
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            getWindow().setLayout(width, height);
        }
        getWindow().getAttributes().gravity = gravity;
        CommonUtils.setDialogAnim(getWindow());
    }

    @SuppressLint("AddJavascriptInterface")
    public void initView() {
        webView = findViewById(ResourceUtil.getResId("wan_web_content"));
        progressBar = findViewById(ResourceUtil.getResId("wan_progress_web_bar"));

        // The bridge object is created once and registered under WebHelper.JsName, the global name
        // the page uses to call H5GameMutually.
        if (androidForJs == null) {
            androidForJs = new AndroidForJs();
        }
        WebHelper.init(context, webView);
        // 设置背景色为透明
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.addJavascriptInterface(androidForJs, WebHelper.JsName);
        webView.setWebViewClient(new WanWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        /** web页面的文件下载 */
        webView.setDownloadListener(new DownloadListener() {
            /**
             * @param url                the resource url to be downloaded.
             * @param userAgent          the user-agent to be used for the download.
             * @param contentDisposition content-disposition http header, if
             *                           present.
             * @param mimetype           the mimetype of the content reported by the server
             * @param contentLength      the file size reported by the server
             */
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads started from the page are handed to SystemDownload and do not go
                // through the WebView.
                ToastUtil.showShort("正在下载...");
                SystemDownload.startDownload(url);
            }
        });
        webView.setWebChromeClient(new WanWebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                choosePhoto();

            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                choosePhoto();

            }

            // Returning true tells the WebView that the callback will be answered later;
            // getPhotoResult must then deliver a value or null.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                return true;
            }

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                // The bar is updated only while isFirst holds, which covers the first complete
                // load.
                if (isFirst) {
                    showProgressBar(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void choosePhoto() {
        if (choosePhotoListener != null) {
            choosePhotoListener.choosePhoto();
        }
    }

    public void setOnChoosePhotoListener(final OnChoosePhotoListener choosePhotoListener) {
        this.choosePhotoListener = choosePhotoListener;
    }


    /**
     * On success the array callback takes priority, so the photo goes to only one callback even
     * when both are pending. On failure each pending callback receives null, which ends the
     * chooser request. Clearing a field after delivery keeps a callback from being answered twice.
     */
    public void getPhotoResult(boolean isSucc, Uri photoUri) {
        if (isSucc) {
            if (uploadMessageAboveL != null) {
                Uri[] results = new Uri[]{photoUri};
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(photoUri);
                uploadMessage = null;
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Reaching 100 hides the bar and clears isFirst permanently; any lower value updates and shows
     * the bar.
     */
    private void showProgressBar(int newProgress) {

        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
            isFirst = false;
        } else {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 页面数据的初始化
     */
    public void initData() {
        // The title bar appears only for a non-empty title, and the back image dismisses the
        // dialog.
        rlTitle = findViewById(ResourceUtil.getResId("wan_rl_web_title"));
        tvTitle = findViewById(ResourceUtil.getResId("wan_tv_web_title"));
        imgBack = findViewById(ResourceUtil.getResId("wan_img_web_title_back"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (!TextUtils.isEmpty(titleText)) {
            rlTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        } else {
            rlTitle.setVisibility(View.GONE);
        }
        LogUtil.i(url);
        webView.loadUrl(this.url);
    }

    /**
     * 该类是JS回调接口, 所有H5可调用的Android App固定方法写在这里
     * 从Web向Android发出请求
     */
    public class AndroidForJs {

        /**
         * Single entry point for the page. The action selects the operation, and message is a JSON
         * string whose keys depend on the action, read with JsonUtils.getStringValue. An action
         * that matches no case has no effect.
         */
        @JavascriptInterface
        public void H5GameMutually(String action, String message) {
            LogUtil.i("-----------H5GameMutually-------------");
            LogUtil.i("action : " + action);
            switch (action) {
                case "getExtraData":
                    getExtraData();
                    break;
                case "switchUser":
                    logout();
                    break;
                // Marks the login token as invalid, then closes this dialog.
                case "tokenInvaild":
                    LoginImpl.getInstance().setTokenInvalid();
                    closeWebView();
                    break;
                case "uploadAvatar":
                    String url = JsonUtils.getStringValue(message, "avatar_url");
                    CommonUtils.downloadUserAvatar(url);
                    break;
                case "copy":
                    String content = JsonUtils.getStringValue(message, "content");
                    CommonUtils.copy(content);
                ToastUtil.showShort("已复制");
                    break;
                // An empty password stops here. Otherwise the password is stored against the first
                // saved account when the login type is 1, and against the first saved phone for
                // any other type.
                case "editPassword":
                    String newPassWord = JsonUtils.getStringValue(message, "newPassword");
                    if (TextUtils.isEmpty(newPassWord)) {
                        LogUtil.e("web newPassWord is empty");
                        return;
                    }
                    if (LoginImpl.getInstance().getLoginType() == 1) {
                        String account = HistoryAccountImpl.getInstance().getAccountList().get(0);
                        HistoryAccountImpl.getInstance().addNewAccount(account, newPassWord, "0");
                    } else {
                        String phone = HistoryAccountImpl.getInstance().getPhoneList().get(0);
                        HistoryAccountImpl.getInstance().addNewPhone(phone, newPassWord, "0");
                    }
                    break;
                case "openBigPicture":
                    url = JsonUtils.getStringValue(message, "picture_url");
                    showFullScreen(url);
                    break;
                case "openQQ":
                    String qqNum = JsonUtils.getStringValue(message, "qq");
                    CommonUtils.openQQ(context, qqNum);
                    break;
                case "callHotline":
                    String phone = JsonUtils.getStringValue(message, "telephone");
                    break;
                case "openBigVideo":
                    url = JsonUtils.getStringValue(message, "video_url");
                    showFullScreen(url);
                    break;
                // Acts only when a user is logged in: sets the identity status to 1 and reports
                // real-name success.
                case "setIdCard":
                    String uid = JsonUtils.getStringValue(message, "uid");
                    if (LoginImpl.getInstance().isLogin()) {
                        LoginImpl.getInstance().getUserInfo().setIdentify_status(1);
                        LoginImpl.getInstance().accountRealNameSucc();
                    }
                    break;
                case "setPhone":
                    String phoneBindType = JsonUtils.getStringValue(message, "type");
                    String phoneNum = JsonUtils.getStringValue(message, "phone");
                    LogUtil.i("setPhone -- > phoneBindType: " + phoneBindType + " phone:" + phoneNum);
                    break;
                // A type of "1" opens the given url full screen, subject to the same-host rule;
                // any other value closes this dialog.
                case "toggleFullWindow":
                    String type = JsonUtils.getStringValue(message, "type");
                    String fullScreenUrl = JsonUtils.getStringValue(message, "url");
                    if ("1".equals(type)) {
                        showFullScreen(fullScreenUrl);
                    } else {
                        closeWebView();
                    }
                    break;
                // Acts only when a user is logged in: it replaces the top saved account with the
                // given name, keeps the password stored before, and clears the user token.
                case "resetUser":
                    String account = JsonUtils.getStringValue(message, "name");
                    String password = JsonUtils.getStringValue(message, "password");
                    if (LoginImpl.getInstance().isLogin()) {
                        String old = HistoryAccountImpl.getInstance().getAccountPwd();
                        HistoryAccountImpl.getInstance().clearTopAccount();
                        HistoryAccountImpl.getInstance().addNewAccount(account, old, "0");
                        LoginImpl.getInstance().setUserToken(null);
                    }
                    break;
                case "closeFloatWindow":
                    closeWebView();
                    break;
            }
        }

        private void closeWebView() {
            dismiss();
        }

        /**
         * Dismisses the dialog before logging out.
         */
        private void logout() {
            closeWebView();
            LoginImpl.getInstance().logout();
        }

        /**
         * Collects the login token, role info, SDK version, channel key and visitor password into
         * a map. It sends them to the page as one JSON string through the getExtraData JavaScript
         * function.
         */
        private void getExtraData() {
            Map<String, Object> map = new HashMap<>(10);
            map.put("token", LoginImpl.getInstance().getUserInfoToken());
            map.put("appName", AppUtils.getAppName());
            map.put("roleInfo", RoleImpl.getInstance().getRoleInfo());
            map.put("version", MetaManager.instance().getSdkVersion());
            map.put("appKey", MetaManager.instance().getChannelKey());
            map.put("visitorPwd", VisitorImpl.getInstance().getVisitorPwd());
            map.put("custom", 1);
            String json = JsonUtils.mapToJsonString(map);
            callJsMethod("getExtraData", json);
        }

        private void showFullScreen(final String url) {
            // the new dialog carries this bridge: a page opens only addresses on its own host
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebDialog.this.url).getHost())) {
                return;
            }
            // The dialog is created on the UI thread because this method is reached from the
            // bridge thread; the new dialog shows itself from its constructor.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFullScreenDialog(context, url);
                }
            });
        }
    }

    /**
     * Joins the values with commas and passes the result to the page as one quoted string
     * argument. For method getExtraData and value {"k":1}, the call is getExtraData("{\"k\":1}"),
     * and values a and b arrive as the single string "a,b". An empty method name is logged and
     * nothing runs.
     */
    private void callJsMethod(final String methodName, final String... value) {
        if (TextUtils.isEmpty(methodName)) {
            LogUtil.e("JsMethod is null!!!");
            return;
        }

        final StringBuilder valueBuilder = new StringBuilder();
        if (value != null) {
            int length = value.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        valueBuilder.append(value[i]);
                    } else {
                        valueBuilder.append(",");
                        valueBuilder.append(value[i]);
                    }
                }
            }
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the value goes in as a quoted string literal; '%' is escaped, since the
                // javascript: url is percent-decoded before it runs
                final String callJs = String.format("javascript:%s(%s)", methodName,
                        JSONObject.quote(valueBuilder.toString()).replace("%", "%25"));
                // only the method name is logged; the arguments may carry tokens or passwords
                LogUtil.i("javascript:" + methodName);
                webView.loadUrl(callJs);
            }
        });
    }

    /**
     * Implemented by the host to open a photo picker; the host then answers through
     * getPhotoResult.
     */
    public interface OnChoosePhotoListener {
        void choosePhoto();
    }
}
