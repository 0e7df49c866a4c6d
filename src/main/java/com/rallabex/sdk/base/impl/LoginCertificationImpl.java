/*
 * Runs the checks a user must pass after logging in, and tells the caller through
 * LoginCertificateCallback whether the game may start. loginCertificate stores the activity, the
 * user data and the callback in the singleton, then starts a chain: askPhoneBind, isAntiOpen,
 * isRealName, then either getUserAnitInfo or isVisitorAccount, then askRealName. Each step either
 * calls the next step or ends the chain through the callback, and dialogs pass control on from
 * their own callbacks. Those callbacks read the fields when they fire, so a new loginCertificate
 * call made before a dialog closes sends the older chain's result to the newer callback.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.LoginCertificateCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.callback.TimingReportCallback;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.dialog.PhoneBindingDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;

/**
 * 登录认证
 */
public class LoginCertificationImpl {

    /**
     * Set by loginCertificate and read by every later step, including dialog callbacks that run
     * after loginCertificate has returned.
     */
    private Activity activity;

    private LoginParam userInfo;

    private LoginCertificateCallback loginCertificateCallback;

    private static LoginCertificationImpl instance;

    private LoginCertificationImpl() {

    }

    public static LoginCertificationImpl getInstance() {
        if (null == instance) {
            synchronized (LoginCertificationImpl.class) {
                if (null == instance) {
                    instance = new LoginCertificationImpl();
                }
            }
        }
        return instance;
    }

    /**
     * userInfo must be non-null, because askPhoneBind reads from it straight away.
     */
    public void loginCertificate(Activity activity, LoginParam userInfo, LoginCertificateCallback loginCertificateCallback) {
        this.activity = activity;
        this.userInfo = userInfo;
        this.loginCertificateCallback = loginCertificateCallback;
        askPhoneBind();

    }

    /**
     * 是否需要绑定手机号
     */
    private void askPhoneBind() {
        // The prompt appears only when the phone is null or empty and is_pay_user is exactly 1.
        // Both dialog outcomes carry on to isAntiOpen, so binding a phone never blocks login.
        if (TextUtils.isEmpty(userInfo.getPhone()) && userInfo.getIs_pay_user() == 1) {
            //付费用户未绑定手机号，引导绑定手机号
            PhoneBindingDialog.getInstance(activity, new DialogClickCallBack() {
                @Override
                public void onOk() {
                    LogUtil.i("绑定手机号成功");
                    isAntiOpen();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    LogUtil.i("取消绑定手机号");
                    isAntiOpen();
                }
            });
            return;
        }
        isAntiOpen();
    }

    /**
     * 是否开启防沉迷功能
     */
    private void isAntiOpen() {
        // When anti-addiction is off, the real-name, visitor and time checks are all skipped.
        boolean anti = AntiAddictionImpl.getInstance().isOpenAntiAddiction();
        LogUtil.i("是否开启防沉迷" + anti);
        if (anti) {
            LogUtil.i("开启防沉迷，实名状态");
            isRealName();
        } else {
            LogUtil.i("不开启防沉迷则直接进入游戏");
            loginCertificateCallback.enterGameSucc();
        }
    }

    /**
     * 是否已实名
     */
    private void isRealName() {
        // Only identify_status 1 counts as verified and goes straight to the time check. Any other
        // value goes through the visitor check.
        if (userInfo.getIdentify_status() == 1) {
            //已实名
            LogUtil.i("用户已实名");
            //进行防沉迷时间的校验判断是否进行游戏
            getUserAnitInfo();
        } else {
            //未实名
            LogUtil.i("用户未实名");
            isVisitorAccount();
        }
    }

    /**
     * 是否游客登录状态
     */
    private void isVisitorAccount() {
        // A visitor account marked "1" enters the game with no real-name prompt. Every other value
        // leads to askRealName.
        if (userInfo.getVisitor_account().equals("1")) {
            //游客账号登录
            LogUtil.i("游客账号登录");
            loginCertificateCallback.enterGameSucc();
        } else {
            //用户账号登录
            LogUtil.i("用户账号登录");
            askRealName();
        }
    }

    /**
     * identify_ask为2或3时弹出实名窗口，identify_ask_first优先
     */
    private void askRealName() {
        // identify_ask_first overrides identify_ask when it parses. For example, identify_ask 1
        // with identify_ask_first "3" gives 3, which shows the dialog with isOneRealName true. If
        // the text does not parse, the error is logged and the identify_ask value is kept.
        int identifyAsk = userInfo.getIdentify_ask();
        if (!TextUtils.isEmpty(userInfo.getIdentify_ask_first())) {
            try {
                identifyAsk = Integer.parseInt(userInfo.getIdentify_ask_first());
            } catch (Exception e) {
                LogUtil.e("identify_ask_first字段：" + userInfo.getIdentify_ask_first() + e.getMessage());
            }
        }
        boolean isOneRealName = identifyAsk == 3;
        // Values other than 2 or 3 enter the game without a prompt. Cancelling the dialog also
        // enters the game, so only a completed real-name check leads on to the time check.
        if (identifyAsk == 2 || isOneRealName) {
            //是否需要强制进行实名
            DialogManager.getInstance().loginRealName(activity, isOneRealName, new RealNameCallback() {
                @Override
                public void realNameSucc() {
                    //进行防沉迷时间的校验判断是否进行游戏
                    getUserAnitInfo();
                }

                @Override
                public void realNameCancel() {
                    loginCertificateCallback.enterGameSucc();
                }
            });
        } else {
            loginCertificateCallback.enterGameSucc();
        }
    }

    /**
     * 获取用户防沉迷的相关信息
     */
    private void getUserAnitInfo() {
        LogUtil.i("获取用户防沉迷的相关信息...");
        // The timer starts whenever isTime is true, even when the user is refused. When isPass is
        // false, enterGameFail is called only after the user presses OK on the tips dialog.
        AntiAddictionImpl.getInstance().getUserAnitInfo(activity, new AntiCallback() {
            @Override
            public void onSuccess(boolean isPass, boolean isTime, String tips) {
                if (isTime) {
                    antiTimerStart();
                }
                if (isPass) {
                    //登录后的验证通过则进入游戏
                    loginCertificateCallback.enterGameSucc();
                } else {
                    TipsDialog.getInstance(activity, tips, new DialogClickCallBack() {
                        @Override
                        public void onOk() {
                            loginCertificateCallback.enterGameFail(tips);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.i("请求账号是否成年出错" + errorMsg);
                loginCertificateCallback.enterGameFail("登录游戏失败：" + errorMsg);
            }
        });
    }

    /**
     * 防沉迷的计时器启动
     */
    private void antiTimerStart() {
        // Each report tick sends the user's status through AntiAddictionImpl, using the activity
        // stored by loginCertificate.
        TimerManager.getInstance().startTimingReport(new TimingReportCallback() {
            @Override
            public void timingReportCallback() {
                AntiAddictionImpl.getInstance().updateUserStatus(activity);
            }
        });
    }


}
