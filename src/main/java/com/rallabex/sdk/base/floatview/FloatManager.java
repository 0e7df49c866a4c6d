/*
 * Keeps at most one floating logo view for the process in static fields and routes all outside
 * calls to it. createLogoFloatView fetches the user's info over HTTP. On success the view is built
 * only if the init parameters allow it (show_win == 1) and no view exists yet. Every other method
 * does nothing while there is no view, and removeLogoFloatView clears the reference so a later
 * create builds a fresh one.
 */
package com.rallabex.sdk.base.floatview;

import android.app.Activity;

import com.rallabex.sdk.base.bean.FloatInfo;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.utils.LogUtil;

/**
 * 浮窗管理
 */
public class FloatManager {

    /**
     * floatInfo outlives the view: removeLogoFloatView leaves it in place.
     */
    private static volatile FloatInfo floatInfo;
    private static volatile FloatView logoFloatView;

    /**
     * 创建logo浮窗
     */
    public static void createLogoFloatView(final Activity context) {

        WanRequestHelper.getPersonalMessage(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                showLogoFloatView(context, data);
            }

            @Override
            public void onHttpError(String errMsg) {
                LogUtil.i(errMsg);
            }
        });
    }

    /**
     * 显示logo浮窗
     */
    private static void showLogoFloatView(Activity context, String infoStr) {

        //判断浮窗是否有权显示
        if (InitImpl.getInstance().getInitParam() != null && InitImpl.getInstance().getInitParam().show_win == 1) {
            LogUtil.i("show float win");
            // floatInfo is replaced on every success. An existing view keeps the info it was built
            // with until refreshFloatView hands it and its menu the new info.
            floatInfo = new FloatInfo(infoStr);
            if (logoFloatView == null) {
                logoFloatView = new FloatView(context, floatInfo);
            }

        } else {
            LogUtil.i("hind float win");
        }

    }

    /**
     * 刷新菜单View
     */
    public static void refreshFloatView() {
        LogUtil.i("refresh float win");
        if (logoFloatView != null) {
            logoFloatView.refreshMenu(floatInfo);
        }
    }


    /**
     * 移除logo悬浮窗
     */
    public static void removeLogoFloatView() {

        // The menu is removed before the logo window, and the reference is cleared so the other
        // methods become no-ops.
        if (logoFloatView != null) {
            logoFloatView.removeMenu();
            logoFloatView.remove();
            logoFloatView = null;
        }
    }


    public static void showFloatView() {
        if (logoFloatView != null) {
            logoFloatView.showLogo();
        }
    }

    /**
     * Closes the menu and restarts the 5-second hide countdown. The pending hide is cancelled
     * first, so the new one replaces it and does not run beside it.
     */
    public static void removeMenuView() {
        if (logoFloatView != null) {
            logoFloatView.cancelTimerTask();
            logoFloatView.removeMenu();
            logoFloatView.startTimerTask();
        }
    }

    public static void stopTimer() {
        if (logoFloatView != null) {
            logoFloatView.cancelTimerTask();
        }
    }

    public static void startTimer() {
        if (logoFloatView != null) {
            logoFloatView.startTimerTask();
        }
    }

}
