package com.rallabex.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.gism.sdk.GismSDK;
import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.dialog.ExitDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    private final int[] logouts = new int[1];

    private final UserCallback user = new UserCallback() {
        @Override
        public void onLoginSuccess(User user) {
        }

        @Override
        public void onLoginError(String msg) {
        }

        @Override
        public void onLogout() {
            logouts[0]++;
        }
    };

    @After
    public void tearDown() throws Exception {
        Channel.reset();
    }

    @Test
    public void logoutClearsTokensRemovesBallAndCallsOnLogout() throws Exception {
        TestSupport.loginNewUser(game, user);
        TestSupport.await(() -> ball() != null);
        assertFalse(LoginImpl.getInstance().getUserToken().isEmpty());
        WanSdk.getInstance().logout(game);
        assertEquals("", LoginImpl.getInstance().getUserToken());
        assertEquals("", LoginImpl.getInstance().getUserInfoToken());
        assertNull(ball());
        assertFalse(LoginImpl.getInstance().isLogin());
        assertEquals(1, logouts[0]);
    }

    @Test
    public void exitDialogLeavesOrKeepsPlaying() throws Exception {
        Channel.use("{\"sdk_type\":\"uc\",\"uc_app_id\":\"u1\",\"uc_app_name\":\"game\"}");
        TestSupport.loginNewUser(game, user);
        TestSupport.await(() -> ball() != null);
        final int[] exits = new int[1];
        ExitCallback exit = new ExitCallback() {
            @Override
            public void onSuccess() {
                exits[0]++;
            }
        };
        WanSdk.getInstance().exit(game, exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        click(dialog, "wan_tv_theme_big_btn");
        assertFalse(dialog.isShowing());
        assertEquals(0, exits[0]);
        assertNotNull(ball());

        GismSDK.clearEvents();
        WanSdk.getInstance().exit(game, exit);
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, "wan_tv_common_btn_left");
        assertFalse(dialog.isShowing());
        assertEquals(1, exits[0]);
        assertNull(ball());
        assertEquals(Collections.singletonList("exit_app"), GismSDK.events());
    }

    @Test
    public void lifecycleHooksRunTimersAndClearCache() throws Exception {
        TestSupport.loginNewUser(game, user);
        String uid = SpUtil.getUserId();
        WanSdk.getInstance().onStop(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(0, TimerManager.getInstance().getTimeMinutes(uid));
        WanSdk.getInstance().onStart(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, TimerManager.getInstance().getTimeMinutes(uid));
        WanSdk.getInstance().onStop(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(1, TimerManager.getInstance().getTimeMinutes(uid));

        assertTrue(LoginImpl.getInstance().isLogin());
        WanSdk.getInstance().onDestroy(game);
        assertFalse(LoginImpl.getInstance().isLogin());
        assertNull(LoginImpl.getInstance().getUserInfo());
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtil.getResId(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object ball() throws Exception {
        Field field = FloatManager.class.getDeclaredField("logoFloatView");
        field.setAccessible(true);
        return field.get(null);
    }
}
