/*
 * Drives the checks that follow a login through LoginImpl.wanLoginSuccess, using fresh accounts
 * from TestSupport.loginNewUser. The dialogs that appear are inspected through
 * ShadowDialog.getLatestDialog and operated by typing into and clicking views found by resource
 * name. After each click, settle lets the request it starts finish. The UserCallback appends each
 * outcome to events, and the tests assert on that list's text. Time-based behaviour is driven by
 * moving the paused main looper's clock forward in minutes. Server settings such as
 * identify_ask_first and minor_daily_minutes are changed per test and set back in tearDown.
 */
package com.rallabex.sdk.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.impl.AntiAddictionImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.web.WebHelper;
import com.rallabex.sdk.standin.StandInServer;
import com.rallabex.sdk.ui.dialog.PhoneBindingDialog;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;
import com.rallabex.sdk.ui.dialog.WebDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The checks that run after a login (phone binding, real name, anti-addiction), each driven
 * through the SDK's own login chain against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginChecksTest {

    /**
     * Gives the ID serial and the phone number different values between runs.
     */
    private static final Random RND = new Random();
    private Activity game;
    /**
     * Filled only by callback, in order, with "login", "logout" or "error:" plus the message.
     * Tests compare its text, such as "[login, logout]".
     */
    private final List<String> events = new ArrayList<>();
    private final UserCallback callback = new UserCallback() {
        @Override
        public void onLoginSuccess(User user) {
            events.add("login");
        }

        @Override
        public void onLoginError(String msg) {
            events.add("error:" + msg);
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // TimerManager comes from getInstance and outlives the test, so its timer is stopped here.
        // Otherwise timed reports from one test could run on into the next.
        TimerManager.getInstance().destroyTimer();
        StandInServer.set("identify_ask", "2");
        StandInServer.set("identify_ask_first", "0");
        StandInServer.set("minor_daily_minutes", "90");
    }

    /** A valid 18-character ID number (with its check character) for that birth date. */
    private static String idNumber(LocalDate birth) {
        // Seventeen digits: a fixed six-digit prefix, the birth date as yyyyMMdd (LocalDate
        // "1990-01-01" becomes "19900101") and a serial from 100 to 999.
        String body = "110101" + birth.toString().replace("-", "") + (100 + RND.nextInt(900));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        // Each of the 17 digits is multiplied by its weight and the products are summed. The sum
        // modulo 11 then picks the check character from the string, so a remainder of 0 gives '1'
        // and a remainder of 2 gives 'X'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * The caller's type parameter decides the cast, so callers get an EditText or a View without
     * casting.
     */
    private static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getResId(name));
    }

    /**
     * Fails with the actual dialog in the message unless the latest dialog is both of the expected
     * type and still showing.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("expected " + type.getSimpleName() + ", got " + dialog,
                type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, String name) throws InterruptedException {
        view(dialog, name).performClick();
        // Every click is followed by settle, so the HTTP call the click starts has answered before
        // the next assertion.
        TestSupport.settle();
    }

    private static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    private static void confirmRealName(String name, String id) throws InterruptedException {
        Dialog dialog = shown(RealNameRegistrationDialog.class);
        type(dialog, "wan_et_real_name", name);
        type(dialog, "wan_et_real_name_id", id);
        click(dialog, "wan_tv_real_name_ok");
    }

    private static void advanceMinutes(int minutes) throws InterruptedException {
        // Moves the paused main looper's clock forward by the given minutes, running any timer
        // tasks due in that span. settle then lets the requests those tasks started answer.
        shadowOf(Looper.getMainLooper()).idleFor(minutes, TimeUnit.MINUTES);
        TestSupport.settle();
    }

    @Test
    public void payingUserWithoutPhoneSkipsOrBindsAfterAWrongCode() throws Exception {
        String name = TestSupport.loginNewUser(game, callback);
        assertEquals("[login]", events.toString());
        // an order left unpaid makes no paying user: the next login asks for no phone
        PayInfo pay = new PayInfo();
        pay.setAmount(6);
        pay.setRoleInfo(new RoleInfo());
        PayWayList.PayWay alipay = new Gson().fromJson("{\"pay_type\":\"alipay\"}", PayWayList.PayWay.class);
        // Creates an order for 6 that stays unpaid. Its JSON is kept so that order_id can later be
        // marked paid on the server.
        String order = TestSupport.answer(cb -> WanRequestHelper.getOrder(game, pay, alipay, cb));
        LoginImpl.getInstance().wanLoginSuccess(TestSupport.answer(cb -> WanRequestHelper.loginByAccount(game, name, "abc12345", cb)));
        TestSupport.settle();
        // After the unpaid order, this login shows no phone-binding dialog and completes straight
        // away.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PhoneBindingDialog);
        assertEquals("[login, login]", events.toString());

        // once the order is paid (by the stand-in's own call), each login asks for a phone
        StandInServer.paid(JsonUtils.getStringValue(order, "order_id"));
        String data = TestSupport.answer(cb -> WanRequestHelper.loginByAccount(game, name, "abc12345", cb));
        LoginImpl.getInstance().wanLoginSuccess(data);
        // Closing the binding dialog still completes the login, which adds the third "login".
        click(shown(PhoneBindingDialog.class), "wan_tv_bind_close");
        assertEquals("[login, login, login]", events.toString());

        // The same login data is reused, so the binding dialog comes up again.
        LoginImpl.getInstance().wanLoginSuccess(data);
        Dialog dialog = shown(PhoneBindingDialog.class);
        // The suffix is between 10000000 and 99999998, always eight digits, so the number always
        // has 11 digits.
        String phone = "139" + (10000000 + RND.nextInt(89999999));
        type(dialog, "wan_et_bind_phone", phone);
        click(dialog, "wan_tv_bind_get_code");
        // Reads the code the server issued for this phone.
        String code = StandInServer.code(phone);
        // Once a code has been requested, the get-code button stays disabled.
        assertFalse(view(dialog, "wan_tv_bind_get_code").isEnabled());
        // Picks a code certain to differ from the real one: "111111" when the real one is
        // "000000", and "000000" otherwise.
        type(dialog, "wan_et_bind_code", code.equals("000000") ? "111111" : "000000");
        click(dialog, "wan_tv_bind_ok");
        assertNotEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the dialog open, shows no success toast and fires no login callback.
        assertTrue(dialog.isShowing());
        assertEquals(3, events.size());

        type(dialog, "wan_et_bind_code", code);
        click(dialog, "wan_tv_bind_ok");
        assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("[login, login, login, login]", events.toString());
    }

    @Test
    public void realNameAskedAtLoginRefusesABadIdThenTheAdultPasses() throws Exception {
        // With identify_ask_first set to "2", the real-name form appears at login without a cancel
        // button. No login callback fires until it is passed.
        StandInServer.set("identify_ask_first", "2");
        TestSupport.loginNewUser(game, callback);
        Dialog dialog = shown(RealNameRegistrationDialog.class);
        assertEquals(View.GONE, view(dialog, "wan_tv_real_name_cancel").getVisibility());
        assertTrue(events.isEmpty());

        String id = idNumber(LocalDate.of(1990, 1, 1));
        // Replaces the date digits with a month of 13, which no real date has, so the form rejects
        // the ID with a toast and stays open.
        confirmRealName("张三", id.substring(0, 6) + "19901301" + id.substring(14));
        assertEquals("请输入正确的身份证号码！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(events.isEmpty());

        confirmRealName("张三", id);
        assertFalse(dialog.isShowing());
        assertEquals("[login]", events.toString());
        // The holder was born in 1990 and is an adult, so the login marks the user as real-name
        // verified and leaves anti-addiction off.
        assertTrue(LoginImpl.getInstance().isRealName());
        assertFalse(AntiAddictionImpl.getInstance().isNeedOpenAnti());
    }

    @Test
    public void realNameCanBeCancelledWhenAllowed() throws Exception {
        // With "3" the cancel button is offered. Cancelling still completes the login, but leaves
        // the user unverified.
        StandInServer.set("identify_ask_first", "3");
        TestSupport.loginNewUser(game, callback);
        Dialog dialog = shown(RealNameRegistrationDialog.class);
        click(dialog, "wan_tv_real_name_cancel");
        assertFalse(dialog.isShowing());
        assertEquals("[login]", events.toString());
        assertFalse(LoginImpl.getInstance().isRealName());
    }

    @Test
    public void minorPassesWithTimedReportsUntilTheDailyLimitStopsThem() throws Exception {
        StandInServer.set("identify_ask_first", "2");
        TestSupport.loginNewUser(game, callback);
        // A birth date 12 years ago makes the player a minor, which switches anti-addiction on.
        confirmRealName("李四", idNumber(LocalDate.now().minusYears(12)));
        assertEquals("[login]", events.toString());
        assertTrue(AntiAddictionImpl.getInstance().isNeedOpenAnti());
        // The upload interval from the init params is used as a number of minutes. For example,
        // with 5 the clock first moves 85 minutes and then 5 more.
        int interval = Integer.parseInt(InitImpl.getInstance().getInitParam().getUpload_interval_time());

        // the stand-in's daily limit for minors is 90 minutes
        advanceMinutes(90 - interval);
        // One interval before the 90-minute limit, no limit prompt has appeared yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        advanceMinutes(interval);
        Dialog exit = shown(TipsDialog.class);
        // Confirming the limit prompt logs the player out, so "logout" follows "login".
        click(exit, "wan_tv_tips_ok");
        assertEquals("[login, logout]", events.toString());
    }

    @Test
    public void minorOutsidePlayTimeSeesTheTipsAndTheLoginFails() throws Exception {
        StandInServer.set("identify_ask_first", "2");
        // A daily allowance of 0 minutes turns the minor's login into a TipsDialog. Confirming it
        // reports a login error and leaves the player logged out.
        StandInServer.set("minor_daily_minutes", "0");
        TestSupport.loginNewUser(game, callback);
        confirmRealName("王五", idNumber(LocalDate.now().minusYears(15)));
        Dialog tips = shown(TipsDialog.class);
        assertTrue(events.isEmpty());
        click(tips, "wan_tv_tips_ok");
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error:"));
        assertFalse(LoginImpl.getInstance().isLogin());
    }

    @Test
    public void trialOfSixtyMinutesCountsAcrossRestartsThenAsksForRealName() throws Exception {
        TestSupport.loginNewUser(game, callback);
        assertEquals("[login]", events.toString());
        String uid = SpUtil.getUserId();
        // Stores 58 trial minutes for this uid. onStop and onStart then act as a restart, and the
        // stored count carries over.
        TimerManager.getInstance().setTimeMinutes(58, uid);
        WanSdk.getInstance().onStop(game);
        WanSdk.getInstance().onStart(game);

        // At 59 minutes no form has appeared. At 60 minutes the real-name form appears with cancel
        // and close hidden, cannot be cancelled, and the count stops at 60.
        advanceMinutes(1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameRegistrationDialog);
        advanceMinutes(1);
        Dialog dialog = shown(RealNameRegistrationDialog.class);
        assertEquals(View.GONE, view(dialog, "wan_tv_real_name_cancel").getVisibility());
        assertEquals(View.GONE, view(dialog, "wan_tv_real_name_close").getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(60, TimerManager.getInstance().getTimeMinutes(uid));
    }

    @Test
    public void h5SetIdCardMarksRealNameAndStopsTheTrial() throws Exception {
        TestSupport.loginNewUser(game, callback);
        String uid = SpUtil.getUserId();
        // The WebDialog page comes from the local server. Its JavaScript bridge is taken from the
        // shadow WebView under the name WebHelper.JsName.
        WebDialog web = WebDialog.getInstance(game, "http://127.0.0.1:18080/");
        WebView webView = web.findViewById(ResourceUtil.getResId("wan_web_content"));
        WebDialog.AndroidForJs js = (WebDialog.AndroidForJs) shadowOf(webView).getJavascriptInterface(WebHelper.JsName);
        // A setIdCard message carrying the user's uid marks the user as real-name verified, the
        // same as the form does.
        js.H5GameMutually("setIdCard", "{\"uid\":\"" + uid + "\"}");
        TestSupport.settle();
        assertTrue(LoginImpl.getInstance().isRealName());

        // Even 61 minutes later no real-name form appears and the trial count stays at 0, so
        // verification has stopped the trial timer.
        advanceMinutes(61);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameRegistrationDialog);
        assertEquals(0, TimerManager.getInstance().getTimeMinutes(uid));
        assertEquals("[login]", events.toString());
    }
}
