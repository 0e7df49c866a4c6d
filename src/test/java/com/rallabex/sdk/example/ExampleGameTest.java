/*
 * Plays a game session through WanSdk as an integrating game would: GameActivity forwards its
 * lifecycle to the SDK, starts init in onCreate, and prints every callback through print into the
 * static log. The test builds that activity and, if an update is offered, downloads it. It then
 * walks through login and quick register on the SDK's own activities, reports a role, pays with
 * alipay, logs out and exits. Progress is detected by waiting for words in log, and at the end
 * each expected step is looked for in log; the pay step is expected to end as "pay error".
 */
package com.rallabex.sdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.dialog.PayListDialog;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;
import com.rallabex.sdk.ui.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The example game: an Activity that uses the SDK as a game does and prints each callback's
 * result. Run it with: mvn -B test -Dtest=ExampleGameTest (the backend stand-in starts in-process).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

    /**
     * Static and shared by the activity's callbacks and the test. The waits search it for prefixes
     * such as "init " and "login ".
     */
    static final StringBuilder log = new StringBuilder();

    static void print(String line) {
        System.out.println("[example game] " + line);
        log.append(line).append('\n');
    }

    /** The game's own activity. */
    public static class GameActivity extends Activity implements UserCallback {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // onCreate and the user callback are set before init, so login results can reach this
            // activity.
            WanSdk.getInstance().onCreate(this);
            WanSdk.getInstance().setUserCallback(this);
            Map<String, Object> config = new HashMap<>();
            config.put("game_name", "example");
            WanSdk.getInstance().init(this, config, new InitCallback() {
                @Override
                public void onSuccess() {
                    print("init success, params: " + new com.google.gson.Gson().toJson(InitImpl.getInstance().getInitParam()));
                }

                @Override
                public void onError(String msg) {
                    print("init error: " + msg);
                }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
            WanSdk.getInstance().onStart(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            WanSdk.getInstance().onStop(this);
        }

        @Override
        public void onLoginSuccess(User user) {
            print("login success: " + user);
        }

        @Override
        public void onLoginError(String msg) {
            print("login error: " + msg);
        }

        @Override
        public void onLogout() {
            print("logout");
        }
    }

    @Test
    public void gamePlaysThroughTheSdk() throws Exception {
        TestSupport.startServer();
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits for either outcome, because init reports nothing while the update dialog is open.
        TestSupport.await(() -> log.indexOf("init ") >= 0 || ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        if (ShadowDialog.getLatestDialog() instanceof UpdateDialog) {
            // the backend offers a newer version: the player downloads it, then plays on
            Dialog update = ShadowDialog.getLatestDialog();
            TestSupport.forgetFileProviderRoots();
            click(update, "tv_update_dialog_ok");
            final Intent[] install = new Intent[1];
            TestSupport.await(() -> (install[0] = shadowOf(game).getNextStartedActivity()) != null);
            print("update downloaded, install: " + install[0]);
            View later = update.findViewById(ResourceUtil.getResId("tv_update_dialog_cancel"));
            // A hidden "later" button marks a forced update. The session cannot go on without
            // installing, so the test ends here.
            if (later.getVisibility() != View.VISIBLE) {
                print("forced update: the game goes on only once it is installed");
                return;
            }
            later.performClick();
        }

        // login: the SDK's screens; a new player takes quick register
        WanSdk.getInstance().login(game);
        // Arguments are evaluated left to right: next peeks the started intent to get its activity
        // class, and getNextStartedActivity then removes that same intent and launches the login
        // screen from it.
        Activity login = Robolectric.buildActivity(next(game), shadowOf(game).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        // Each tap is followed by settle so that the screen's requests finish before the next tap.
        // The login result is then awaited in log.
        login.findViewById(ResourceUtil.getResId("wan_tv_common_btn_left")).performClick();
        TestSupport.settle();
        login.findViewById(ResourceUtil.getResId("wan_tv_theme_big_btn")).performClick();
        TestSupport.await(() -> log.indexOf("login ") >= 0);

        RoleInfo role = new RoleInfo();
        role.setRoleId("1");
        role.setRoleName("勇者");
        role.setRoleLevel("1");
        role.setZoneId("s1");
        role.setZoneName("一区");
        // Reports the role entering the game, and the stored role is then printed.
        WanSdk.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_ENTER, role);
        TestSupport.settle();
        print("role reported: " + RoleImpl.getInstance().getRoleInfo());

        PayInfo payInfo = new PayInfo();
        payInfo.setAmount(6);
        payInfo.setDesc("60元宝");
        // The timestamp makes each run's order id different.
        payInfo.setOrderId("example-" + System.currentTimeMillis());
        payInfo.setRoleInfo(role);
        WanSdk.getInstance().pay(game, payInfo, new PayCallback() {
            @Override
            public void onSuccess() {
                print("pay success");
            }

            @Override
            public void onError(String msg) {
                print("pay error: " + msg);
            }
        });
        // Payment starts another SDK activity, and building it from the intent starts the pay
        // flow.
        Robolectric.buildActivity(next(game), shadowOf(game).getNextStartedActivity()).setup();
        // a player without real name meets the real-name form first; the game's player skips it
        click(awaitDialog(RealNameRegistrationDialog.class), "wan_tv_real_name_cancel");
        Dialog list = awaitDialog(PayListDialog.class);
        GridView ways = list.findViewById(ResourceUtil.getResId("wan_gv_pay_way"));
        // Clicks the pay way whose pay_type is "alipay". If the list holds none, nothing is
        // clicked and the following await times out.
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if ("alipay".equals(((PayWayList.PayWay) ways.getAdapter().getItem(i)).getPay_type())) {
                ways.performItemClick(null, i, i);
            }
        }
        TestSupport.await(() -> log.indexOf("pay ") >= 0);

        WanSdk.getInstance().logout(game);
        WanSdk.getInstance().exit(game, new ExitCallback() {
            @Override
            public void onSuccess() {
                print("exit");
            }
        });
        // Clicks the left common button of the latest dialog, after which the "exit" line is
        // expected in log.
        click(ShadowDialog.getLatestDialog(), "wan_tv_common_btn_left");
        // Each step is only searched for as a substring, so the order in which the steps were
        // logged is not checked.
        for (String step : new String[]{"init success", "login success", "role reported", "pay error", "logout", "exit"}) {
            assertTrue(log.toString(), log.indexOf(step) >= 0);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> next(Activity game) throws ClassNotFoundException {
        // Peeks without removing, so the caller can still take the same intent afterwards.
        Intent intent = shadowOf(game).peekNextStartedActivity();
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Dialog awaitDialog(final Class<? extends Dialog> type) throws Exception {
        // The dialog must be both the latest of that type and showing, so an older dismissed one
        // does not count.
        TestSupport.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Unlike the other tests' helper, this does not settle, so callers wait on their own for what
     * the click starts.
     */
    private static void click(Dialog dialog, String idName) {
        dialog.findViewById(ResourceUtil.getResId(idName)).performClick();
    }
}
