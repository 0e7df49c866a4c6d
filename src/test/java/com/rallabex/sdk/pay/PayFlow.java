package com.rallabex.sdk.pay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.standin.StandInServer;
import com.rallabex.sdk.ui.activity.WanPayActivity;
import com.rallabex.sdk.ui.dialog.PayListDialog;
import com.rallabex.sdk.ui.dialog.PayWebDialog;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One pay as the game makes it: a logged-in player, the pay screen, its dialogs and the game's callback. */
final class PayFlow {
    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityController<WanPayActivity> screen;
    /** "ok", or the error message the game's PayCallback got. */
    volatile String result;

    static PayFlow loggedIn() throws Exception {
        PayFlow flow = new PayFlow();
        TestSupport.loginNewUser(flow.game, new UserCallback() {
            @Override
            public void onLoginSuccess(User user) {
            }

            @Override
            public void onLoginError(String msg) {
            }

            @Override
            public void onLogout() {
            }
        });
        shadowOf(flow.game).clearNextStartedActivities();
        allowNextPay(); // the last pay time of an earlier test may still be stored
        StandInServer.set("pay_ways", "alipay,zwxpay,unionpay,wxgfpay,wftpay");
        StandInServer.set("minor_pay_limit", "50");
        return flow;
    }

    /** The game pays; the pay screen the SDK starts is created when it asked for one. */
    void pay(int amount) {
        RoleInfo role = new RoleInfo();
        role.setRoleName("勇者");
        role.setZoneId("s1");
        PayInfo info = new PayInfo();
        info.setAmount(amount);
        info.setDesc(amount + "元宝");
        info.setOrderId("game-" + System.nanoTime());
        info.setRoleInfo(role);
        result = null;
        WanSdk.getInstance().pay(game, info, new PayCallback() {
            @Override
            public void onSuccess() {
                result = "ok";
            }

            @Override
            public void onError(String msg) {
                result = msg;
            }
        });
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next != null && WanPayActivity.class.getName().equals(next.getComponent().getClassName())) {
            screen = Robolectric.buildActivity(WanPayActivity.class, next).setup();
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Dialog> T dialog(final Class<T> type) throws Exception {
        TestSupport.await(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, String idName) {
        View view = dialog.findViewById(ResourceUtil.getResId(idName));
        assertNotNull(idName, view);
        view.performClick();
    }

    /** Goes past the pay real-name form with its cancel, which keeps on paying. */
    void skipRealName() throws Exception {
        click(dialog(RealNameRegistrationDialog.class), "wan_tv_real_name_cancel");
    }

    /** Picks the pay way of that type from the pay list. */
    void choose(String payType) throws Exception {
        PayListDialog list = dialog(PayListDialog.class);
        GridView grid = list.findViewById(ResourceUtil.getResId("wan_gv_pay_way"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((PayWayList.PayWay) grid.getAdapter().getItem(i)).getPay_type().equals(payType)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + payType + " in the pay list");
    }

    /** The web pay dialog's page, once the chosen web way has loaded it. */
    WebView webPage(String payType) throws Exception {
        skipRealName();
        choose(payType);
        return dialog(PayWebDialog.class).findViewById(ResourceUtil.getResId("wan_web_content"));
    }

    /** What the pay page tells the SDK through a JS alert ("success" / "failure"). */
    static void alert(WebView page, String message) {
        shadowOf(page).getWebChromeClient().onJsAlert(page, page.getUrl(), message, new JsResult(r -> { }));
    }

    /** The last pay was at least 4 s ago, as far as the 4 s rule of PayImpl is concerned. */
    static void allowNextPay() {
        SpUtil.put("wan_pay", 0L);
    }

    /** Waits until the pay screen has handed the pay to a page outside the game. */
    void settleUntilStarted() throws Exception {
        TestSupport.await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
    }

    String awaitResult() throws Exception {
        TestSupport.await(() -> result != null);
        return result;
    }
}
