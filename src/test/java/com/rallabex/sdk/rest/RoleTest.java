package com.rallabex.sdk.rest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.gism.sdk.GismSDK;
import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.RoleImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoleTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    static final UserCallback USER = new UserCallback() {
        @Override
        public void onLoginSuccess(User user) {
        }

        @Override
        public void onLoginError(String msg) {
        }

        @Override
        public void onLogout() {
        }
    };

    @After
    public void tearDown() throws Exception {
        Channel.reset();
    }

    @Test
    public void setRoleInfoReachesBackendAndAttribution() throws Exception {
        Channel.use("{\"sdk_type\":\"uc\",\"uc_app_id\":\"u1\",\"uc_app_name\":\"game\"}");
        TestSupport.loginNewUser(game, USER);
        GismSDK.clearEvents();
        upload(RoleImpl.TYPE_ROLE_CREATE, "1");
        assertEquals("1", new JSONObject(RoleImpl.getInstance().getRoleInfo()).getString("role_level"));
        upload(RoleImpl.TYPE_ROLE_ENTER, "2");
        upload(RoleImpl.TYPE_ROLE_LEVEL_UP, "3");
        JSONObject kept = new JSONObject(RoleImpl.getInstance().getRoleInfo());
        assertEquals("3", kept.getString("role_level"));
        assertEquals("勇者", kept.getString("role_name"));
        assertEquals(Arrays.asList("role_create", "upgrade level=3"), GismSDK.events());
    }

    @Test
    public void setRoleInfoRefusalsToast() throws Exception {
        LoginImpl.getInstance().cleanCache();
        WanSdk.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_CREATE, role("1"));
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        TestSupport.loginNewUser(game, USER);
        WanSdk.getInstance().setRoleInfo(game, "delete", role("1"));
        assertEquals("上报信息失败：上报类型有误，delete", ShadowToast.getTextOfLatestToast());
        WanSdk.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_ENTER, null);
        assertEquals("上报信息失败：用户信息为空！", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertEquals("", RoleImpl.getInstance().getRoleInfo());
    }

    private void upload(String type, final String level) throws Exception {
        WanSdk.getInstance().setRoleInfo(game, type, role(level));
        TestSupport.await(() -> RoleImpl.getInstance().getRoleInfo().contains("\"role_level\":\"" + level + "\""));
    }

    private static RoleInfo role(String level) {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel(level);
        role.setZoneId("s1");
        role.setZoneName("一区");
        return role;
    }
}
