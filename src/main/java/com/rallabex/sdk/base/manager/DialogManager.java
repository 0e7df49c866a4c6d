/*
 * Shows the SDK's modal prompts: three real-name verification prompts (at login, when guest play
 * time runs out, and before payment) built on RealNameRegistrationDialog, and an anti-addiction
 * exit prompt built on TipsDialog. Each real-name method passes a fixed HTML-styled message and a
 * scene tag ("login" or "pay") to the dialog's getInstance. It then turns the dialog's ok and
 * cancel clicks into calls on the caller's RealNameCallback. The class holds no state beyond its
 * lazily created singleton.
 */
package com.rallabex.sdk.base.manager;

import android.app.Activity;
import android.app.Dialog;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;

/**
 * @des 弹窗管理类
 */

public class DialogManager {
    public static int TYPE_DIALGO_ENJOY_GAME_OVER = 2;
    private static int TYPE_DIALGO_LOGIN = 1;

    private DialogManager() {

    }

    private static DialogManager instance;

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 实名认证弹窗提示 - 登录时弹窗
     */
    public void loginRealName(Activity context,boolean isCancelable, final RealNameCallback realNameCallback) {
        // The message is HTML font markup in two colours, one for neutral text and one for
        // highlighted phrases. Ok maps to realNameSucc; cancel first runs the base onCancel, then
        // realNameCancel.
        RealNameRegistrationDialog.getInstance(context, "<font color='#4F4F4F'>根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，"
                        + "您在实名认证前享有"
                        + "</font><font color='#E35E4A'>60分钟"
                        + "</font><font color='#4F4F4F'>游戏体验时间，实名后可深度体验。</font>"
                        + "<font color='#E35E4A'>我们承诺信息仅用于认证且绝对保密。"
                        + "</font>", "login", isCancelable, new DialogClickCallBack() {
                    @Override
                    public void onOk() {
                        realNameCallback.realNameSucc();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        super.onCancel(dialog);
                        realNameCallback.realNameCancel();
                    }
                }
        );
    }

    /**
     * 实名认证弹窗提示 - 游客体验结束弹窗
     */
    public void enjoyGameVoer(Activity context, boolean isCancelable, final RealNameCallback realNameCallback) {
        // Uses the same "login" scene tag and the same ok/cancel mapping as loginRealName; only
        // the message differs.
        RealNameRegistrationDialog.getInstance(context, "<font color='#4F4F4F'>根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，您当前游客试玩已达时间上限，"
                        + "</font><font color='#E35E4A'>请实名认证后再继续游戏。"
                        + "</font>", "login", isCancelable, new DialogClickCallBack() {
                    @Override
                    public void onOk() {
                        realNameCallback.realNameSucc();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        super.onCancel(dialog);
                        realNameCallback.realNameCancel();
                    }
                }
        );
    }

    /**
     * 实名认证弹窗提示 - 支付弹窗
     */
    public void payRealNameDialog(Activity context,boolean isCancelable, final RealNameCallback realNameCallback) {
        // Unlike the two login prompts, both buttons here report realNameSucc, so the payment
        // continues whether or not the user verifies.
        RealNameRegistrationDialog.getInstance(context, "<font color='#4F4F4F'>根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，引导未成年人理性消费，"
                        + "</font><font color='#E35E4A'>请实名认证后再继续支付。"
                        + "</font>", "pay",isCancelable, new DialogClickCallBack() {
                    @Override
                    public void onOk() {
                        LogUtil.i("实名认证成功，继续支付...");
                        ToastUtil.showShort("实名认证成功");
                        realNameCallback.realNameSucc();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        super.onCancel(dialog);
                        LogUtil.i("取消实名认证，继续支付...");
                        realNameCallback.realNameSucc();
                    }
                }
        ).setOnPayCancelListener(new RealNameCallback() {
            @Override
            public void realNameSucc() {

            }

            // The separate pay-cancel listener is the only path here that reaches the caller's
            // realNameCancel; its realNameSucc is left empty, so the dialog's onOk above stays the
            // single success path.
            @Override
            public void realNameCancel() {
                LogUtil.i("用户关闭实名认证弹窗");
                realNameCallback.realNameCancel();
            }
        });
    }

    /**
     * 防沉迷提醒弹窗
     */
    public void showExitDialog(Activity context, String message) {
        // Ok ("切换账号", switch account) logs the user out through LoginImpl; cancel ("退出游戏", exit
        // game) kills the app's own process at once, so nothing after it runs.
        TipsDialog.getInstance(context, "防沉迷提醒", "切换账号", "退出游戏", message, new DialogClickCallBack() {
            @Override
            public void onOk() {
                //切换账号
                LoginImpl.getInstance().logout();
            }

            @Override
            public void onCancel(Dialog dialog) {
                //退出游戏
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

    }
}
