/*
 * Manages the login session as a singleton. login() opens WanLoginActivity, and the isLoading flag
 * stops a second attempt while one is running. The login screen's result comes back through
 * wanLoginSuccess, which parses the user JSON, runs LoginCertificationImpl, and on success stores
 * the tokens, user id and login type with SpUtil. It then records an analytics event, shows the
 * float view, starts the trial timer and hands a User to the caller. loginFailed and logoutSuccess
 * reset the in-memory flags and close the login screen. For users who are not verified, the trial
 * timer leads to a real-name prompt and then to the anti-addiction check in getUserAnitInfo.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.content.Intent;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.EnjoyGameEndCallback;
import com.rallabex.sdk.base.callback.LoginCertificateCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.callback.TimingReportCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.activity.WanLoginActivity;
import com.rallabex.sdk.ui.dialog.TipsDialog;

/**
 * 登录的相关逻辑操作
 */

public class LoginImpl {

    private static LoginImpl instance;

    /**
     * True from login() until setLoginSuccess, loginFailed or logoutSuccess clears it.
     */
    private boolean isLoading = false;

    private boolean hasLogin = false;

    private LoginParam userInfo;

    private UserCallback loginCallback;

    private Activity activity;


    /**
     * 是否实名
     */
    private boolean isRealName = false;

    private LoginImpl() {
    }

    public boolean isLogin() {
        // Returns false once cleanCache has cleared the static instance, even on an old reference
        // whose hasLogin is still true.
        return null != instance && hasLogin;
    }

    public void setLoginStatus(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    public void setVisitorAccount(String account) {
        // Needs userInfo to be set already, which wanLoginSuccess or setUserInfo does.
        userInfo.setVisitor_account(account);
    }

    public LoginParam getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginParam userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 是否实名
     */
    public boolean isRealName() {
        // The in-memory flag set by setRealName, for example after H5 verification, comes first.
        // Otherwise the result is identify_status 1 from the login data, and false when there is
        // no user data.
        if (isRealName) {
            return true;
        }
        if (null != userInfo) {
            return userInfo.getIdentify_status() == 1;
        }
        return false;
    }

    public void setRealName(boolean realName) {
        isRealName = realName;
        LogUtil.i("set real-name status: " + realName);
    }

    public static LoginImpl getInstance() {
        if (null == instance) {
            synchronized (LoginImpl.class) {
                if (null == instance) {
                    instance = new LoginImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 登录逻辑
     */
    public void login(Activity activity, UserCallback loginCallback) {
        // The callback and activity are replaced before the isLoading check, so a repeated call
        // during loading sends the pending result to the newest callback.
        this.loginCallback = loginCallback;
        this.activity = activity;
        if (isLoading) {
            LogUtil.i("is loading return");
            return;
        }
        isLoading = true;
        startLogin(activity);
    }

    /**
     * 开启登录界面
     */
    private void startLogin(Activity activity) {
        LogUtil.i("start login");
        Intent intent = new Intent(activity, WanLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 登出
     */
    public void logout() {
        logoutSuccess();
    }

    /**
     * 存储用户信息的token
     */
    public void setUserInfoToken(String userInfoToken) {
        // Stores the token taken from the login data, which is kept apart from the SDK token under
        // "token".
        SpUtil.put("user_info_token", userInfoToken);
    }

    /**
     * 用户信息的token
     */
    public String getUserInfoToken() {
        return (String) SpUtil.get("user_info_token", "");
    }

    /**
     * SDK的token
     */
    public String getUserToken() {
        return (String) SpUtil.get("token", "");
    }

    /**
     * 存储SDK的token
     */
    public void setUserToken(String userToken) {
        SpUtil.put("token", userToken);
    }

    /**
     * 获取登录的类型
     */
    public int getLoginType() {
        // Returns -1 when no login type has been stored yet.
        return (int) SpUtil.get("loginType", -1);
    }

    /**
     * 存储登录的类型
     */
    private void setLoginType(int type) {
        SpUtil.put("loginType", type);
    }

    /**
     * 失效的token
     */
    public void setTokenInvalid() {
        ToastUtil.showLong("登录失效，请重新登录");
        // Clears the stored SDK token before running the full logout.
        setUserToken(null);
        logout();
    }

    /**
     * WanSDK登录成功回调
     */
    public void wanLoginSuccess(String userInfo) {
        // The login screen is closed first. A null result from JsonUtils means the JSON could not
        // be parsed, and the attempt is reported as a failure.
        closeLoginActivity();
        this.userInfo = JsonUtils.jsonToClass(userInfo, LoginParam.class);
        if (null == this.userInfo) {
            loginFailed("获取用户相关信息为null");
            return;
        }
        setUserInfoToken(this.userInfo.getToken());
        // Stops any timer left from an earlier session before the checks can start new ones.
        TimerManager.getInstance().destroyTimer();
        //登录认证
        LoginCertificationImpl.getInstance().loginCertificate(activity, this.userInfo, new LoginCertificateCallback() {
            @Override
            public void enterGameSucc() {
                setLoginSuccess();
            }

            @Override
            public void enterGameFail(String msg) {
                loginFailed(msg);
            }
        });
    }

    /**
     * 处理登录成功数据
     */
    private void setLoginSuccess() {
        // remember_token becomes the SDK token, while the token saved in wanLoginSuccess is the
        // user-info token.
        setUserToken(userInfo.getRemember_token());
        SpUtil.setUserId(String.valueOf(userInfo.getUserid()));

        int isNewUser = userInfo.getIs_new_user();
        // is_new_user 1 is recorded as a registration, and any other value as a login.
        if (1 == isNewUser) {
            EventCountUtil.register(userInfo);
        } else {
            EventCountUtil.login(userInfo);
        }
        setLoginType(userInfo.getLogin_type());
        CommonUtils.downloadUserAvatar(userInfo.getAvatar());
        // The flags are set before the float view, the timer and the caller's callback run, so
        // isLogin() is already true inside onLoginSuccess.
        isLoading = false;
        hasLogin = true;
        FloatManager.createLogoFloatView(activity);
        startEnjoyTimer();
        User user = new User();
        user.setSign(userInfo.getSign());
        user.setTstamp(userInfo.getTstamp());
        user.setUid(userInfo.getUserid());
        loginCallback.onLoginSuccess(user);
    }

    /**
     * 体验游戏时间的计数器
     */
    public void startEnjoyTimer() {
        // Verified users get no trial timer.
        if (isRealName()) {
            return;
        }
        // The timer is keyed by the user id that setLoginSuccess saved.
        TimerManager.getInstance().startAntiTimer(activity, SpUtil.getUserId(), new EnjoyGameEndCallback() {
            @Override
            public void enjoyGameEndCallback() {
                //体验时间结束进入实名操作
                LogUtil.i("体验游戏一小时结束");
                enjoyEndRealName();
            }
        });
    }

    /**
     * 体验时间结束进入实名操作
     */
    private void enjoyEndRealName() {
        // This uses the identify_status from the login data, not the setRealName flag. The prompt
        // rule matches askRealName in LoginCertificationImpl (2 or 3), but without the
        // identify_ask_first override. Cancelling leaves the user in the game.
        boolean realName = userInfo.getIdentify_status() == 1;
        int identifyAsk = userInfo.getIdentify_ask();
        boolean isOnRealName = identifyAsk == 3;
        //判断时间没有进行过实名的则直接弹出实名状态
        if (!realName && (identifyAsk == 2 || isOnRealName)) {
            LogUtil.i("实名弹窗");
            DialogManager.getInstance().enjoyGameVoer(activity, isOnRealName, new RealNameCallback() {
                @Override
                public void realNameSucc() {
                    //实名成功后获取账号的防沉迷信息
                    getUserAnitInfo();
                }

                @Override
                public void realNameCancel() {
                    LogUtil.i("用户取消实名，不作处理");
                }
            });

        }
        // Runs whether or not the dialog was shown.
        TimerManager.getInstance().destroyTimer();
    }

    /**
     * 获取账号的防沉迷信息
     */
    public void getUserAnitInfo() {
        // Unlike the login check, a refusal here logs the user out once OK is pressed, and a
        // request error is only logged.
        AntiAddictionImpl.getInstance().getUserAnitInfo(activity, new AntiCallback() {
            @Override
            public void onSuccess(boolean pass, boolean isTime, String tips) {
                if (isTime) {
                    antiTimerStart();
                }
                if (!pass) {
                    TipsDialog.getInstance(activity, tips, new DialogClickCallBack() {
                        @Override
                        public void onOk() {
                            logout();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.i("请求账号是否成年出错" + errorMsg);

            }
        });
    }

    /**
     * 防沉迷的倒计时循环计时器启动
     */
    public void antiTimerStart() {
        TimerManager.getInstance().startTimingReport(new TimingReportCallback() {
            @Override
            public void timingReportCallback() {
                //定时上报
                AntiAddictionImpl.getInstance().updateUserStatus(activity);
            }
        });
    }

    /**
     * h5的实名成功回调
     */
    public void accountRealNameSucc() {
        // Marking the user as verified first makes isRealName() true, so no trial timer starts
        // again. The time check then runs for the verified account.
        LogUtil.i("H5实名认证成功");
        //用户已实名认证，更新为已实名模式
        setRealName(true);
        //销毁体验时间结束的计时器
        TimerManager.getInstance().destroyTimer();
        //获取用户的账号的防沉迷信息
        getUserAnitInfo();
        //更新悬浮球的状态
        FloatManager.refreshFloatView();
        //更新账号状态
        setVisitorAccount("0");
    }

    /**
     * 登录失败状态回调
     *
     * @param msg 失败的描述
     */
    public void loginFailed(String msg) {
        // Resets both flags so that a new login() call is accepted.
        isLoading = false;
        hasLogin = false;
        closeLoginActivity();
        if (null != loginCallback) {
            loginCallback.onLoginError(msg);
        }
    }

    /**
     * 登出
     */
    private void logoutSuccess() {
        // Stops the timers, clears the verified flag, analytics, float view, login screen, both
        // stored tokens and the flags, and only then calls onLogout.
        TimerManager.getInstance().destroyTimer();
        setRealName(false);
        EventCountUtil.logout();
        FloatManager.removeLogoFloatView();
        closeLoginActivity();
        setUserToken(null);
        setUserInfoToken(null);
        isLoading = false;
        hasLogin = false;
        if (null != loginCallback) {
            LogUtil.i("退出登录回调");
            loginCallback.onLogout();
        }
    }

    private void closeLoginActivity() {
        // Does nothing when WanLoginActivity has no handler set.
        if (null != WanLoginActivity.loginHandler) {
            WanLoginActivity.loginHandler.sendEmptyMessage(0);
        }
    }

    public void cleanCache() {
        // The next getInstance call builds a fresh object with default flags and no user data.
        instance = null;
    }


}
