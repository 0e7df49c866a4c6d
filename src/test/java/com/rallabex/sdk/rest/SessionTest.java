/*
 * Drives WanSdk's session calls on a Robolectric activity after TestSupport logs in a new user.
 * Effects are read back through the LoginImpl, RoleImpl and TimerManager singletons, the Gism
 * stub's recorded events, toasts, dialogs, and FloatManager's float ball, which is read by
 * reflection. Pending work is waited for with TestSupport.await or settle. The main looper is
 * idled by hand so that posted clicks and timer ticks run.
 */
package com.rallabex.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.gism.sdk.GismSDK;
import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.dialog.ExitDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** The game's role, logout, exit and lifecycle calls on a logged-in player. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Tests that read GismSDK.events() select this channel first; the Gism stub records nothing
     * until GismSDK.init has run.
     */
    private static final String UC = "{\"sdk_type\":\"uc\",\"uc_app_id\":\"u1\",\"uc_app_name\":\"game\"}";

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        // Channel is used through static members, so it is reset after each test to keep one
        // test's channel from reaching the next.
        Channel.reset();
    }

    @Test
    public void setRoleInfoReachesBackendAndAttribution() throws Exception {
        Channel.use(UC);
        TestSupport.loginNewUser(game, Channel.USER);
        GismSDK.clearEvents();
        upload(RoleImpl.TYPE_ROLE_CREATE, "1");
        upload(RoleImpl.TYPE_ROLE_ENTER, "2");
        upload(RoleImpl.TYPE_ROLE_LEVEL_UP, "3");
        JSONObject kept = new JSONObject(RoleImpl.getInstance().getRoleInfo());
        assertEquals("3", kept.getString("role_level"));
        assertEquals("勇者", kept.getString("role_name"));
        // The create upload adds a role_create event and the level-up adds an upgrade with its
        // level. The enter upload adds nothing.
        assertEquals(Arrays.asList("role_create", "upgrade level=3"), GismSDK.events());
    }

    @Test
    public void setRoleInfoRefusalsToast() throws Exception {
        LoginImpl.getInstance().cleanCache();
        WanSdk.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_CREATE, role("1"));
        // Refusals show up only as toasts: not logged in, then an unknown type named in the
        // message, then a null RoleInfo.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        TestSupport.loginNewUser(game, Channel.USER);
        WanSdk.getInstance().setRoleInfo(game, "delete", role("1"));
        assertEquals("上报信息失败：上报类型有误，delete", ShadowToast.getTextOfLatestToast());
        WanSdk.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_ENTER, null);
        assertEquals("上报信息失败：用户信息为空！", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // After settling, no refused call has left any stored role info.
        assertEquals("", RoleImpl.getInstance().getRoleInfo());
    }

    @Test
    public void logoutClearsTokensRemovesBallAndCallsOnLogout() throws Exception {
        TestSupport.loginNewUser(game, Channel.USER);
        // The float ball appears some time after login, so the test waits for it before logging
        // out.
        TestSupport.await(() -> ball() != null);
        assertFalse(LoginImpl.getInstance().getUserToken().isEmpty());
        // The count is taken just before logout, so the check counts only this call.
        int logouts = Channel.logouts;
        WanSdk.getInstance().logout(game);
        assertEquals("", LoginImpl.getInstance().getUserToken());
        assertEquals("", LoginImpl.getInstance().getUserInfoToken());
        assertNull(ball());
        assertFalse(LoginImpl.getInstance().isLogin());
        assertEquals(logouts + 1, Channel.logouts);
    }

    @Test
    public void exitDialogLeavesOrKeepsPlaying() throws Exception {
        Channel.use(UC);
        TestSupport.loginNewUser(game, Channel.USER);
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
        // This button keeps the player in the game: the dialog closes, the exit callback is not
        // called and the ball stays.
        click(dialog, "wan_tv_theme_big_btn");
        assertFalse(dialog.isShowing() || exits[0] > 0 || ball() == null);

        GismSDK.clearEvents();
        WanSdk.getInstance().exit(game, exit);
        dialog = ShadowDialog.getLatestDialog();
        // This button leaves the game: the dialog closes, the ball goes, onSuccess runs once and
        // Gism records exit_app.
        click(dialog, "wan_tv_common_btn_left");
        assertFalse(dialog.isShowing() || ball() != null);
        assertEquals(1, exits[0]);
        assertEquals(Arrays.asList("exit_app"), GismSDK.events());
    }

    @Test
    public void lifecycleHooksRunTimersAndClearCache() throws Exception {
        TestSupport.loginNewUser(game, Channel.USER);
        String uid = SpUtil.getUserId();
        WanSdk.getInstance().onStop(game);
        // Minutes count only between onStart and onStop. Three minutes after the first onStop give
        // 0, one minute after onStart gives 1, and three more after the next onStop leave it at 1.
        assertEquals(0, minutesAfter(3, uid));
        WanSdk.getInstance().onStart(game);
        assertEquals(1, minutesAfter(1, uid));
        WanSdk.getInstance().onStop(game);
        assertEquals(1, minutesAfter(3, uid));

        assertTrue(LoginImpl.getInstance().isLogin());
        WanSdk.getInstance().onDestroy(game);
        assertFalse(LoginImpl.getInstance().isLogin());
        assertNull(LoginImpl.getInstance().getUserInfo());
    }

    private static int minutesAfter(int minutes, String uid) {
        // Runs one second past the given minutes so a task due exactly on the minute has run;
        // minutesAfter(1, uid) idles for 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes).plusSeconds(1));
        return TimerManager.getInstance().getTimeMinutes(uid);
    }

    private void upload(String type, final String level) throws Exception {
        WanSdk.getInstance().setRoleInfo(game, type, role(level));
        // Waits until the stored info holds this level, e.g. "role_level":"2", so each upload ends
        // before the next starts. The match assumes no space after the colon.
        TestSupport.await(() -> RoleImpl.getInstance().getRoleInfo().contains("\"role_level\":\"" + level + "\""));
    }

    private static RoleInfo role(String level) {
        RoleInfo role = new RoleInfo();
        role.setRoleName("勇者");
        role.setRoleLevel(level);
        return role;
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtil.getResId(id)).performClick();
        // Idles the main looper so work posted by the click, such as dismissing the dialog, runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object ball() throws Exception {
        // logoFloatView is a private static field, hence get(null); a null result means no ball is
        // shown.
        Field field = FloatManager.class.getDeclaredField("logoFloatView");
        field.setAccessible(true);
        return field.get(null);
    }
}
