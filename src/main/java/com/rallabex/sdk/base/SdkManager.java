/*
 * This is the front door a game calls into. Each public method checks its arguments and SDK state,
 * then delegates to a singleton (InitImpl, LoginImpl, RoleImpl, PayImpl, ExitImpl) or to
 * EventCountUtil and TimerManager. The only state held here is the UserCallback, which
 * setUserCallback must supply before login. Calls must follow the order init, then login, then
 * role reporting or payment: login requires InitImpl to report initialised, and setRoleInfo and
 * pay require LoginImpl to report a login. The lifecycle methods are meant to be forwarded from
 * the game's Activity, and several of them only log.
 */
package com.rallabex.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.impl.ExitImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.PayImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

import java.util.Map;

public class SdkManager {

    protected UserCallback userCallback;

    /**
     * Protected, so instances come only from subclasses or this package; init is protected as well
     * and is reached through them.
     */
    protected SdkManager() {
    }

    /**
     * Without a callback there is nowhere to report failure, so this case only logs and toasts.
     * Once a callback exists, every later failure goes to its onError.
     */
    protected void init(final Activity activity, Map<String, Object> config, InitCallback initCallback) {
        if (initCallback == null) {
            LogUtil.e("sdk init fail: initCallback is null!! ");
            ToastUtil.showShort("sdk init fail: initCallback is null!! ");
            return;
        }

        if (activity == null) {
            initCallback.onError("sdk init fail: activity is null!! ");
            return;
        }

        InitImpl.getInstance().init(activity, config, initCallback);
    }

    public void setUserCallback(UserCallback userCallback) {
        this.userCallback = userCallback;
    }

    /**
     * Failures use different channels: a null activity is only logged, a missing callback is
     * toasted, and an uninitialised SDK goes to userCallback.onLoginError.
     */
    public void login(Activity activity) {
        if (activity == null) {
            LogUtil.e("login error : context is null");
            return;
        }
        if (userCallback == null) {
            ToastUtil.showShort("login error : userCallback is null");
            return;
        }
        if(!InitImpl.getInstance().isInit()) {
            userCallback.onLoginError("login error : can't login before sdk init");
            return;
        }
        LoginImpl.getInstance().login(activity, userCallback);
    }

    /**
     * The checks run in order, so a logged-out player gets the "未登录" toast even when activity is
     * null. A null activity is only logged, and every other failure is shown as a toast rather
     * than returned.
     */
    public void setRoleInfo(Activity activity, String setRoleInfoType, RoleInfo roleInfo) {
        String errorMsg;
        if (!LoginImpl.getInstance().isLogin()) {
            errorMsg = "未登录";
        } else if (activity == null) {
            LogUtil.e("set roleInfo error : context is null");
            return;
        } else if (!(setRoleInfoType.equals(RoleImpl.TYPE_ROLE_CREATE) || setRoleInfoType.equals(RoleImpl.TYPE_ROLE_ENTER) || setRoleInfoType.equals(RoleImpl.TYPE_ROLE_LEVEL_UP))) {
            errorMsg = "上报信息失败：上报类型有误，" + setRoleInfoType;
        } else if (roleInfo != null) {
            RoleImpl.getInstance().upload(activity, setRoleInfoType, roleInfo);
            return;
        } else {
            errorMsg = "上报信息失败：用户信息为空！";
        }
        ToastUtil.showShort(errorMsg);
    }

    /**
     * Once activity and callback are present, every failure is delivered through
     * payCallback.onError instead of a toast.
     */
    public void pay(Activity activity, PayInfo payInfo, PayCallback payCallback) {
        if (activity == null) {
            LogUtil.e("pay error : context is null");
            return;
        }
        if (payCallback == null) {
            ToastUtil.showShort("pay error : 支付回调为空");
            return;
        }
        String errorMsg;
        if (!LoginImpl.getInstance().isLogin()) {
            errorMsg = "未登录";
        } else if (payInfo != null) {
            PayImpl.getInstance().pay(activity, payInfo, payCallback);
            return;
        } else {
            errorMsg = "pay error : 支付参数为空";
        }
        payCallback.onError(errorMsg);

    }

    /**
     * 退出登陆
     */
    public void logout(Activity activity) {
        LogUtil.i("退出登录");
        // The activity argument is unused; the logout itself is handled entirely by LoginImpl.
        LoginImpl.getInstance().logout();
    }

    /**
     * 退出游戏
     */
    public void exit(Activity activity, ExitCallback exitCallback) {
        // Both failure cases only log, since a null callback cannot be told.
        String errorMsg;
        if (activity == null) {
            errorMsg = "context is null";
        } else if (exitCallback != null) {
            ExitImpl.getInstance().exit(activity, exitCallback);
            return;
        } else {
            errorMsg = "callback is null";
        }
        LogUtil.e(errorMsg);
    }

    /**
     * 游戏内monitor 回调 onNewIntent
     */
    public void onNewIntent(Intent intent) {
        LogUtil.i("********** onNewIntent **********");
    }

    /**
     * 游戏内monitor 回调 onCreate
     */
    public void onCreate(Activity activity) {
        LogUtil.i("********** onCreate **********");
        EventCountUtil.onCreate(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.i("********** onRestart **********");
    }

    public void onStart(Activity activity) {
        LogUtil.i("********** onStart **********");
        // Timers are started here and TimerManager.destroyTimer is called in onStop, so the host
        // must forward both callbacks to keep start and teardown paired.
        LoginImpl.getInstance().startEnjoyTimer();
        LoginImpl.getInstance().antiTimerStart();
    }

    public void onPause(Activity activity) {
        LogUtil.i("********** onPause **********");
        EventCountUtil.onPause(activity);
    }

    public void onStop(Activity activity) {
        LogUtil.i("********** onStop **********");
        TimerManager.getInstance().destroyTimer();
    }

    public void onResume(Activity activity) {
        LogUtil.i("********** onResume **********");
        EventCountUtil.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        LogUtil.i("********** onDestroy **********");
        // Only LoginImpl's cache is cleared when the host activity is destroyed.
        LoginImpl.getInstance().cleanCache();
    }

    /**
     * 游戏内monitor 回调 onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("********** onActivityResult **********");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("********** onRequestPermissionsResult **********");
        LogUtil.i("requestCode: " + requestCode);
    }

}
