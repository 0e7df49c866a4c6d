/*
 * Login screen that hosts login views through LoginViewManager inside a container. It closes
 * itself when message 0 reaches the static loginHandler. The handler is published in initView and
 * cleared in onDestroy only while it is still this instance's own, so it never clears a handler
 * set by a newer login activity.
 */
package com.rallabex.sdk.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * 登录页：承载各个登录Fragment，收到消息0时关闭
 */
public class WanLoginActivity extends WanBaseActivity {

    public static Handler loginHandler;
    private Handler handler;

    @Override
    public String setLayoutName() {
        return "wan_activity_login";
    }

    @Override
    public void initView() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    finish();
                }
            }
        };
        loginHandler = handler;
        // The manager gets this activity and the container id here, before initData asks it to
        // show the first view.
        LoginViewManager.getInstance().init(this, ResourceUtil.getResId("wan_ly_login_container"));
    }

    @Override
    public void initData() {
        LoginViewManager.getInstance().showFirstView();
    }

    @Override
    public void onBackPressed() {
        // 登录只以成功或失败结束，返回键不关闭登录页
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginHandler == handler) {
            loginHandler = null;
        }
        // Lets LoginViewManager drop what it holds for this activity once the screen is destroyed.
        LoginViewManager.getInstance().release(this);
    }
}
