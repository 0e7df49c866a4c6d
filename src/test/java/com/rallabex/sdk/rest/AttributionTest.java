package com.rallabex.sdk.rest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.qq.gdt.action.GDTAction;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        Channel.reset();
    }

    @Test
    public void eachSdkTypeReportsToItsOwnSdk() throws Exception {
        String none = "gdt=[] jrtt=[] uc=[] ks=[]";
        String jrtt = "gdt=[] jrtt=[register method=platform success=true, uuid 7, uuid 7, uuid null, purchase amount=6] uc=[] ks=[]";
        assertEquals(none, events("normal", ""));
        assertEquals(jrtt, events("normal", ",\"jrtt_app_id\":\"j1\""));
        assertEquals(jrtt, events("jrtt", ",\"jrtt_app_id\":\"j1\""));
        assertEquals(none, events("jrtt", ""));
        assertEquals("gdt=[START_APP {\"length_of_stay\":1}, REGISTER {\"outer_action_id\":\"7\"}, PURCHASE {\"value\":600}] jrtt=[] uc=[] ks=[]",
                events("gdt", ",\"gdt_action_id\":\"g1\",\"gdt_app_secret\":\"s\""));
        assertEquals("gdt=[] jrtt=[] uc=[launch_app, register isRegisterSuccess=true registerType=platform,"
                        + " pay isPaySuccess=true payAmount=6.0, role_create, upgrade level=4, exit_app] ks=[]",
                events("uc", ",\"uc_app_id\":\"u1\",\"uc_app_name\":\"game\""));
        assertEquals(none, events("uc", ",\"uc_app_id\":\"u1\""));
        assertEquals("gdt=[] jrtt=[] uc=[] ks=[KS startApp!, KS register, KS pay, amount: 6]", events("ks", ",\"ks_app_id\":\"k1\""));
        assertEquals(none, events("ks", ""));
    }

    @Test
    public void jrttPurchaseFollowsAmountLimitAndPercentage() throws Exception {
        assertEquals(0, purchases(100, 10));
        assertEquals(20, purchases(100, 11));
        assertEquals(0, purchases(0, 11));
        assertEquals(20, purchases(-1, 11));
    }

    @Test
    public void channelFileInApkOverridesAssetsConfig() throws Exception {
        Channel.use(null);
        assertEquals("normal", MetaManager.instance().getSdkType());
        assertEquals("1001", MetaManager.instance().getChannelId());
        Channel.use("{\"sdk_type\":\"uc\",\"channel_id\":\"2002\",\"uc_app_name\":\"%E6%B8%B8%E6%88%8F\"}");
        assertEquals("uc", MetaManager.instance().getSdkType());
        assertEquals("2002", MetaManager.instance().getChannelId());
        assertEquals("游戏", MetaManager.instance().getUcAppName());
        assertEquals("rb7Kq2xVn9Lm4Tz8", MetaManager.instance().getChannelKey());
    }

    /** The game's start hooks, then each event the SDK reports, as seen by the four attribution sinks. */
    private String events(String type, String ids) throws Exception {
        Channel.use("{\"sdk_type\":\"" + type + "\"" + ids + "}");
        WanSdk.getInstance().onCreate(game);
        WanSdk.getInstance().onResume(game);
        LoginParam user = JsonUtils.jsonToClass("{\"userid\":7}", LoginParam.class);
        EventCountUtil.register(user);
        EventCountUtil.login(user);
        EventCountUtil.logout();
        pay(6);
        RoleInfo role = new RoleInfo();
        role.setRoleLevel("4");
        EventCountUtil.setRoleInfo(RoleImpl.TYPE_ROLE_CREATE, role);
        EventCountUtil.setRoleInfo(RoleImpl.TYPE_ROLE_ENTER, role);
        EventCountUtil.setRoleInfo(RoleImpl.TYPE_ROLE_LEVEL_UP, role);
        EventCountUtil.exit();
        List<String> jrtt = new ArrayList<>();
        for (String e : AppLog.events()) {
            jrtt.add(e.startsWith("purchase") ? "purchase " + e.substring(e.indexOf("amount=")) : e);
        }
        return "gdt=" + GDTAction.events() + " jrtt=" + jrtt + " uc=" + GismSDK.events() + " ks=" + Channel.ksLog();
    }

    /** How many of 20 purchases of amount reach the jrtt stand-in, with an amount limit of 10. */
    private int purchases(int percentage, int amount) throws Exception {
        Channel.use("{\"sdk_type\":\"jrtt\",\"jrtt_app_id\":\"j1\",\"jrtt_amount_limit\":10,\"jrtt_amount_percentage\":" + percentage + "}");
        int count = 0;
        for (int i = 0; i < 20; i++) {
            pay(amount);
        }
        for (String e : AppLog.events()) {
            count += e.startsWith("purchase") ? 1 : 0;
        }
        return count;
    }

    private static void pay(int amount) {
        PayInfo pay = new PayInfo();
        pay.setAmount(amount);
        EventCountUtil.setPurchase(pay);
    }
}
