/*
 * Opens a WebDialog on a local page and takes its AndroidForJs object from the shadow WebView,
 * where it is registered under WebHelper.JsName. Tests then call H5GameMutually(action, json) as
 * the page script would. They check the effects: stored account data, the javascript: URL loaded
 * back into the WebView, the extra dialogs, the clipboard and started intents. openPage() creates
 * a game activity only when no login has made one, so pages opened after login belong to the
 * logged-in activity.
 */
package com.rallabex.sdk.floatweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.web.WebHelper;
import com.rallabex.sdk.ui.dialog.WebDialog;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's calls through the JavaScript bridge, grouped by what they touch. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends FloatWebBase {

    private static final String PAGE = "http://127.0.0.1:18080/";
    /**
     * The dialog opened by the most recent openPage(), kept so tests can check what it loaded and
     * whether it still shows.
     */
    private WebDialog page;

    private WebDialog.AndroidForJs openPage() {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).setup().get();
        }
        page = WebDialog.getInstance(game, PAGE);
        // The bridge object is read from the shadow's registry under the same name the page script
        // uses, so calls here take the page's own path into the SDK.
        return (WebDialog.AndroidForJs) shadowOf(webViewOf(page)).getJavascriptInterface(WebHelper.JsName);
    }

    @Test
    public void accountActions() throws Exception {
        login();
        // kept as the register screen keeps it
        HistoryAccountImpl.getInstance().addNewAccount(userName, "abc12345", "0");
        WebDialog.AndroidForJs js = openPage();

        // a role name with a quote, a backslash and a percent sign reaches the page as one string
        SpUtil.setRoleInfo("{\"roleName\":\"O'Neil \\\\ 100%\"}");
        // The reply comes back as a javascript:getExtraData(...) URL. Its argument is a
        // URL-encoded JSON string literal, so the test strips the prefix and the closing
        // parenthesis, decodes it, and lets JSONTokener read the literal back into the inner JSON
        // text.
        js.H5GameMutually("getExtraData", "");
        String call = loadedUrl(page);
        assertTrue(call.startsWith("javascript:getExtraData(") && call.endsWith(")"));
        String literal = call.substring("javascript:getExtraData(".length(), call.length() - 1);
        String data = (String) new JSONTokener(Uri.decode(literal)).nextValue();
        assertEquals(LoginImpl.getInstance().getUserInfoToken(), JsonUtils.getStringValue(data, "token"));
        // The Java source holds four backslashes, which make two in the JSON text, which is one
        // escaped backslash. So the role name after decoding reads O'Neil \ 100%.
        assertEquals("O'Neil \\ 100%", JsonUtils.getStringValue(JsonUtils.getStringValue(data, "roleInfo"), "roleName"));
        assertEquals(MetaManager.instance().getChannelKey(), JsonUtils.getStringValue(data, "appKey"));

        js.H5GameMutually("uploadAvatar", "{\"avatar_url\":\"" + PAGE + "avatar.png\"}");
        assertEquals(PAGE + "avatar.png", SpUtil.get("avatar", ""));

        js.H5GameMutually("editPassword", "{\"newPassword\":\"xyz98765\"}");
        assertEquals("xyz98765", HistoryAccountImpl.getInstance().getAccountPwd());

        // Renaming changes the first history entry but keeps the password set just before. The
        // user token is expected to be cleared to an empty string.
        js.H5GameMutually("resetUser", "{\"name\":\"renamed1\",\"password\":\"p\"}");
        assertEquals("renamed1", HistoryAccountImpl.getInstance().getAccountList().get(0));
        assertEquals("xyz98765", HistoryAccountImpl.getInstance().getAccountPwd());
        assertEquals("", LoginImpl.getInstance().getUserToken());

        // The logout is posted, so the looper must idle before the session, the page and the
        // onLogout count are checked.
        js.H5GameMutually("tokenInvaild", "");
        idle();
        assertFalse(LoginImpl.getInstance().isLogin());
        assertFalse(page.isShowing());
        assertEquals(1, logouts);

        // A second login gives a new activity, and openPage() then opens a new page on it.
        login();
        openPage().H5GameMutually("switchUser", "");
        idle();
        assertFalse(LoginImpl.getInstance().isLogin());
        assertFalse(page.isShowing());
        assertEquals(2, logouts);
    }

    /**
     * The newest dialog must be a fresh one, not the bridge page, and it must be showing the given
     * URL at full window width.
     */
    private void assertFullScreenPage(String url) {
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotSame(page, shown);
        assertTrue(shown.isShowing());
        assertEquals(url, loadedUrl(shown));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, shown.getWindow().getAttributes().width);
    }

    @Test
    public void windowActions() {
        WebDialog.AndroidForJs js = openPage();
        js.H5GameMutually("openBigPicture", "{\"picture_url\":\"" + PAGE + "big.png\"}");
        assertFullScreenPage(PAGE + "big.png");
        js.H5GameMutually("openBigVideo", "{\"video_url\":\"" + PAGE + "big.mp4\"}");
        assertFullScreenPage(PAGE + "big.mp4");
        js.H5GameMutually("toggleFullWindow", "{\"type\":\"1\",\"url\":\"" + PAGE + "full\"}");
        assertFullScreenPage(PAGE + "full");
        // Opening full-screen pages leaves the bridge page itself open underneath.
        assertTrue(page.isShowing());
        // an address on another host is not opened with the bridge
        Dialog last = ShadowDialog.getLatestDialog();
        js.H5GameMutually("openBigPicture", "{\"picture_url\":\"http://example.com/big.png\"}");
        idle();
        // Still the same newest dialog, so the call opened nothing.
        assertSame(last, ShadowDialog.getLatestDialog());

        // Type "0" closes the bridge page itself.
        js.H5GameMutually("toggleFullWindow", "{\"type\":\"0\"}");
        idle();
        assertFalse(page.isShowing());
        // The earlier page is closed, so a fresh page is opened for this action.
        openPage().H5GameMutually("closeFloatWindow", "");
        idle();
        assertFalse(page.isShowing());
    }

    @Test
    public void clipboardAction() {
        openPage().H5GameMutually("copy", "{\"content\":\"GIFT-8888\"}");
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item, then checks the toast shown after
        // copying.
        assertEquals("GIFT-8888", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentActions() {
        openPage().H5GameMutually("openQQ", "{\"qq\":\"800123\"}");
        Intent qq = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        // The qq value becomes the uin parameter of a mqqwpa chat URI sent with ACTION_VIEW.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800123", qq.getDataString());
    }
}
