/*
 * Drives each WanLoginActivity screen by clicking views looked up by resource name and typing into
 * the EditText inside each input row. The SDK talks to StandInServer throughout. openLogin()
 * initializes the SDK, clears its cached login, calls WanSdk.login and builds the login activity
 * from the last intent the game started. The callback records a successful User or an error
 * message. assertLoggedIn and assertRefused check those together with whether the screen finished.
 * newAccount() drops the user token, so unlike the autoLogin tests, which keep or set a token, the
 * screen opens on a form.
 */
package com.rallabex.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.WanSdk;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.standin.StandInServer;
import com.rallabex.sdk.ui.activity.WanLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.time.Duration;

/** Each way of logging in, driven through the login screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private Activity game;
    private WanLoginActivity login;
    /**
     * Null until onLoginSuccess fires, so null means no login succeeded.
     */
    private User user;
    private String loginError;
    /**
     * Set by newAccount() to the registered user's id, for tests that must log back into that same
     * account.
     */
    private int accountId;

    private final UserCallback callback = new UserCallback() {
        @Override
        public void onLoginSuccess(User u) {
            user = u;
        }

        @Override
        public void onLoginError(String msg) {
            loginError = msg;
        }

        @Override
        public void onLogout() {
        }
    };

    @Before
    public void setUp() {
        // A new game activity for every test, so started intents and toasts do not carry over.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game's login call, then the login screen it starts. */
    private void openLogin() throws Exception {
        TestSupport.initSdk(game);
        LoginImpl.getInstance().cleanCache();
        WanSdk.getInstance().setUserCallback(callback);
        WanSdk.getInstance().login(game);
        Intent intent = null;
        // Drains the queue of started activities and keeps the last one, the login screen.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            intent = i;
        }
        login = Robolectric.buildActivity(WanLoginActivity.class, intent).setup().get();
        // Lets the requests the screen makes on start finish before the test goes on.
        TestSupport.settle();
    }

    /** A registered account (history cleared of its token), with a freshly bound phone when asked. */
    private String newAccount(String phone) throws Exception {
        String name = TestSupport.loginNewUser(game, callback);
        accountId = LoginImpl.getInstance().getUserInfo().getUserid();
        if (phone != null) {
            // Asks for a code, then binds using the code StandInServer recorded for this phone.
            // ok() throws on any error, so a failed bind fails the test at once.
            WanRequestHelper.getCodeForBindPhone(game, phone, ok());
            TestSupport.settle();
            WanRequestHelper.bindPhone(game, phone, StandInServer.code(phone), ok());
            TestSupport.settle();
        }
        LoginImpl.getInstance().setUserToken(null);
        // Clears the User from the registration login so assertLoggedIn only sees the login under
        // test.
        user = null;
        return name;
    }

    private static HttpCallback ok() {
        return new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
            }

            @Override
            public void onHttpError(String msg) {
                // Thrown from the HTTP callback so a request that should succeed fails the test.
                throw new AssertionError(msg);
            }
        };
    }

    private static String newPhone() {
        // 139 followed by the last eight digits of nanoTime, zero-padded, gives 11 digits; e.g. a
        // remainder of 1234567 gives 13901234567. A new value on each call makes each test bind a
        // phone not used before.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        // The caller's declared type decides the cast; a wrong type fails where the view is used.
        return (T) login.findViewById(ResourceUtil.getResId(name));
    }

    private EditText edit(String row) {
        // Each input row is a composite view, so the EditText is found inside the named row.
        return view(row).findViewById(ResourceUtil.getResId("wan_edit_common"));
    }

    private void click(String name) {
        view(name).performClick();
        // Idles after the click so work it posted has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLoggedIn(Integer userid) throws Exception {
        // Waits for onLoginSuccess, then checks the User against LoginImpl's stored info. userid
        // is null for accounts whose id the test does not know, and a finishing activity shows the
        // screen closed.
        TestSupport.await(() -> user != null);
        assertEquals(LoginImpl.getInstance().getUserInfo().getUserid(), user.getUid());
        assertEquals(LoginImpl.getInstance().getUserInfo().getSign(), user.getSign());
        assertFalse(user.getTstamp().isEmpty());
        if (userid != null) {
            assertEquals(userid.intValue(), user.getUid());
        }
        assertTrue(login.isFinishing());
    }

    private void assertRefused(String toast) throws Exception {
        // Waits for the backend reply, then expects its message as the toast, no User and a screen
        // still open.
        TestSupport.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(user);
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountLogin_historyDropdownFillsFormAndPasswordShows() throws Exception {
        String name = newAccount(null);
        HistoryAccountImpl.getInstance().addNewAccount(name, "abc12345", "0");
        HistoryAccountImpl.getInstance().addNewAccount("other用户1", "zzz99999", "0");
        openLogin();
        // The account added last fills the form first.
        assertEquals("other用户1", edit("wan_view_account_input").getText().toString());

        view("wan_view_account_input").findViewById(ResourceUtil.getResId("wan_img_edit_right")).performClick();
        // the open list labels the account's type in front of its whole name
        assertEquals("用户 other用户1", edit("wan_view_account_input").getText().toString());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(ResourceUtil.getResId("wan_lv_account"));
        // Position 1 is the earlier account, the one registered by newAccount.
        list.performItemClick(null, 1, 1);
        assertEquals(name, edit("wan_view_account_input").getText().toString());
        EditText password = edit("wan_view_password_input");
        assertEquals("abc12345", password.getText().toString());

        view("wan_view_password_input").findViewById(ResourceUtil.getResId("wan_img_edit_right")).performClick();
        // Masks off the class bits so only the variation is compared.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType() & InputType.TYPE_MASK_VARIATION);
        click("wan_tv_theme_big_btn");
        assertLoggedIn(accountId);
    }

    @Test
    public void accountLogin_wrongPasswordToastsBackendMessage() throws Exception {
        String name = newAccount(null);
        HistoryAccountImpl.getInstance().addNewAccount(name, "wrong999", "0");
        openLogin();
        click("wan_tv_theme_big_btn");
        assertRefused("账号或密码错误");
    }

    @Test
    public void quickRegister_agreementThenScreenshotAndLogin() throws Exception {
        // With force_read at "1", the agreement dialog appears before registering; the key is
        // reset in finally.
        StandInServer.set("force_read", "1");
        try {
            openLogin();
        } finally {
            StandInServer.set("force_read", "0");
        }
        // Switches to quick register, which fills a name and password itself, so the test waits
        // for the password.
        click("wan_tv_common_btn_left");
        TestSupport.await(() -> edit("wan_view_password_input").length() > 0);
        String name = edit("wan_view_account_input").getText().toString();
        click("wan_tv_theme_big_btn");
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId("wan_tv_agreement_agree")).performClick();
        assertLoggedIn(null);
        // The new account becomes the first history entry.
        assertEquals(name, HistoryAccountImpl.getInstance().getAccountList().get(0));
    }

    @Test
    public void quickRegister_invalidUserNameIsRefused() throws Exception {
        openLogin();
        click("wan_tv_common_btn_left");
        TestSupport.settle();
        // Two characters, one of them a symbol, so the name breaks the 3–18 letters-and-digits
        // rule.
        edit("wan_view_account_input").setText("a!");
        click("wan_tv_theme_big_btn");
        assertRefused("请输入3-18位字母数字的用户名！");
    }

    @Test
    public void phonePasswordLogin() throws Exception {
        String phone = newPhone();
        String name = newAccount(phone);
        // Putting the phone in history makes the form open filled with it, as checked below.
        HistoryAccountImpl.getInstance().addNewPhone(phone, "abc12345", "0");
        openLogin();
        assertEquals(phone, edit("wan_view_account_input").getText().toString());
        click("wan_tv_theme_big_btn");
        assertLoggedIn(accountId);
    }

    @Test
    public void smsCodeLogin_wrongCodeRefusedThenRightCodeLogsIn() throws Exception {
        String phone = newPhone();
        HistoryAccountImpl.getInstance().addNewPhone(phone, "", "0");
        openLogin();
        click("wan_tv_account_left_tips");
        edit("wan_view_account_input").setText(phone);
        click("wan_tv_get_verification_code");
        TestSupport.settle();
        String code = StandInServer.code(phone);
        // Picks a code sure to differ from the real one.
        edit("wan_view_verification_code_input").setText(code.equals("000000") ? "111111" : "000000");
        click("wan_tv_theme_big_btn");
        assertRefused("验证码错误");
        edit("wan_view_verification_code_input").setText(code);
        click("wan_tv_theme_big_btn");
        assertLoggedIn(null);
        assertEquals(phone, LoginImpl.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void visitorLogin_fromQuickRegister() throws Exception {
        HistoryAccountImpl.getInstance().addNewAccount("other1", "zzz99999", "0");
        openLogin();
        // The first click opens quick register; the same button there then logs in as a visitor.
        click("wan_tv_common_btn_left");
        TestSupport.settle();
        click("wan_tv_common_btn_left");
        assertLoggedIn(null);
        assertNotEquals("other1", HistoryAccountImpl.getInstance().getAccountList().get(0));
        assertEquals("1", LoginImpl.getInstance().getUserInfo().getVisitor_account());
        assertFalse(VisitorImpl.getInstance().getVisitorPwd().isEmpty());
    }

    @Test
    public void autoLogin_afterCountdown() throws Exception {
        TestSupport.loginNewUser(game, callback);
        int userid = LoginImpl.getInstance().getUserInfo().getUserid();
        user = null;
        openLogin();
        ImageView avatar = view("wan_img_user_avatar");
        // A loaded avatar shows the auto-login screen is up. Idling five seconds then runs its
        // countdown.
        TestSupport.await(() -> avatar.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertLoggedIn(userid);
    }

    @Test
    public void autoLogin_failureGoesToSwitchAccount() throws Exception {
        TestSupport.loginNewUser(game, callback);
        // A token the backend rejects makes auto login fail, so the screen falls back to the
        // password form.
        LoginImpl.getInstance().setUserToken("stale-token");
        user = null;
        openLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("自动登录失败："));
        assertNotNull(view("wan_view_password_input"));
        assertNull(user);
    }

    @Test
    public void switchAccount_fromAutoLogin() throws Exception {
        String name = newAccount(null);
        HistoryAccountImpl.getInstance().addNewAccount(name, "abc12345", "0");
        // A remembered token opens the auto-login screen. Its left button switches to the account
        // form filled from history.
        LoginImpl.getInstance().setUserToken("still-remembered");
        openLogin();
        click("wan_tv_common_btn_left");
        assertEquals(name, edit("wan_view_account_input").getText().toString());
        click("wan_tv_theme_big_btn");
        assertLoggedIn(accountId);
    }

    @Test
    public void passwordReset_bySmsThenLoginWithNewPassword() throws Exception {
        String phone = newPhone();
        String name = newAccount(phone);
        HistoryAccountImpl.getInstance().addNewAccount(name, "abc12345", "0");
        openLogin();
        click("wan_tv_account_forget_password");
        edit("wan_view_account_input").setText(phone);
        click("wan_tv_get_verification_code");
        TestSupport.settle();
        edit("wan_view_verification_code_input").setText(StandInServer.code(phone));
        edit("wan_view_password_input").setText("new12345");
        click("wan_tv_theme_big_btn");
        // After the reset the form is refilled with the account name and the new password, which
        // must then log in.
        TestSupport.settle();
        assertEquals(name, edit("wan_view_account_input").getText().toString());
        assertEquals("new12345", edit("wan_view_password_input").getText().toString());
        click("wan_tv_theme_big_btn");
        assertLoggedIn(accountId);
    }

    @Test
    public void loginBeforeInitGivesLoginError() throws Exception {
        // Clearing InitImpl's static instance makes the SDK look uninitialized to login.
        Field instance = InitImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WanSdk.getInstance().setUserCallback(callback);
        WanSdk.getInstance().login(game);
        assertEquals("login error : can't login before sdk init", loginError);
        // A refused login starts no screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void accountsOfTheOldVersionAreImportedOnFirstInstall() throws Exception {
        // Builds the stored format: a Java-serialized ArrayList of HashMaps with username and
        // userpass keys, written as Base64 text under userlist in the fqgame_sdk_info preferences.
        ArrayList<HashMap<String, String>> old = new ArrayList<>();
        HashMap<String, String> account = new HashMap<>();
        account.put("username", "olduser1");
        account.put("userpass", "abc12345");
        old.add(account);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(old);
        out.close();
        game.getSharedPreferences("fqgame_sdk_info", 0).edit()
                .putString("userlist", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        SpUtil.remove("wan_find_history_account"); // as on a first install
        // Running the application's onCreate again lets the SDK import those accounts, as the
        // filled form then shows.
        RuntimeEnvironment.getApplication().onCreate();
        openLogin();
        assertEquals("olduser1", edit("wan_view_account_input").getText().toString());
        assertEquals("abc12345", edit("wan_view_password_input").getText().toString());
    }
}
