/*
 * Logs in as a guest. The server assigns a username and an encrypted password, which is decrypted
 * with DesTool. The password is stored under its own SpUtil key and also added to the history
 * accounts with type "1". The full reply then goes to LoginImpl to finish the login. A loading
 * dialog is shown when the request starts and dismissed when it ends.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.dialog.LoadingDialog;

/**
 * 游客登录
 */
public class VisitorImpl {

    private static final String VISITOR_PWD = "visitor_pwd";
    private static VisitorImpl instance;

    private VisitorImpl() {
    }

    public static VisitorImpl getInstance() {
        if (null == instance) {
            synchronized (VisitorImpl.class) {
                if (null == instance) {
                    instance = new VisitorImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 游客登录：后台分配游客账号，存入历史账号（类型1）后进入登录成功流程
     */
    public void visitorLogin(final Activity activity) {
        // Built before the request so that onHttpStart and onHttpEnd work on the same dialog
        // instance.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setLoadingMsg("正在登录...");
        WanRequestHelper.visitorLogin(activity, new HttpCallback() {
            @Override
            public void onHttpStart() {
                // Skipped when the activity is finishing, because a dialog cannot be attached to
                // it then; dismiss in onHttpEnd still runs.
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onHttpEnd() {
                loadingDialog.dismiss();
            }

            @Override
            public void onHttpSuccess(String data) {
                String username = JsonUtils.getStringValue(data, "username");
                // decrypt returns "" on failure, so an undecryptable value is stored as an empty
                // password instead of throwing.
                String password = DesTool.decrypt(JsonUtils.getStringValue(data, "password"));
                SpUtil.put(VISITOR_PWD, password);
                HistoryAccountImpl.getInstance().addNewAccount(username, password, "1");
                // History is written first, so the new guest is already at the front of the
                // account list when LoginImpl continues the login flow.
                LoginImpl.getInstance().wanLoginSuccess(data);
            }

            @Override
            public void onHttpError(String msg) {
                // On error the message is only shown as a toast; nothing is saved.
                ToastUtil.showShort(msg);
            }
        });
    }

    /**
     * 游客账号的密码
     */
    public String getVisitorPwd() {
        // Returns the password from the most recent guest login; "" is the fallback passed when
        // none was saved.
        return (String) SpUtil.get(VISITOR_PWD, "");
    }
}
