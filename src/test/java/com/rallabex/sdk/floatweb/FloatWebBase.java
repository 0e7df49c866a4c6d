/*
 * Shared setup for the float and web page tests. login() builds a fresh game activity, signs in a
 * new user and counts onLogout calls. logoutAfter() ends any session still open after each test,
 * so login state held by LoginImpl does not leak into the next test. The helpers read the SDK's
 * windows from Robolectric's shadow window manager and find views by resource name.
 */
package com.rallabex.sdk.floatweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** A game activity logged in with a fresh account, and ways to reach the float windows and web pages. */
public abstract class FloatWebBase {
    protected Activity game;
    /**
     * Raised only in onLogout. JUnit builds a new instance for each test, so the count starts at 0
     * in every test.
     */
    protected int logouts;
    protected String userName;

    protected void login() throws Exception {
        // Each call replaces game, so after a second login windows() looks at the new activity's
        // window manager.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        userName = TestSupport.loginNewUser(game, new UserCallback() {
            public void onLoginSuccess(User user) {
            }

            public void onLoginError(String msg) {
            }

            public void onLogout() {
                logouts++;
            }
        });
    }

    @After
    public void logoutAfter() {
        // Logs out only when a session is still open, since some tests already end logged out.
        if (LoginImpl.getInstance().isLogin()) {
            LoginImpl.getInstance().logout();
        }
    }

    /** The windows of one type that the SDK has added to the game's window manager. */
    protected <T extends View> List<T> windows(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        List<T> found = new ArrayList<>();
        // Goes through every view the shadow records as added, keeping those of the asked type in
        // the order given.
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper. Delayed tasks that are not yet due stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends View> T view(View root, String idName) {
        // Looks the id up by name, then searches only below root. A name not found there gives
        // null.
        return root.findViewById(ResourceUtil.getResId(idName));
    }

    protected static WebView webViewOf(Dialog dialog) {
        return dialog.findViewById(ResourceUtil.getResId("wan_web_content"));
    }

    protected static String loadedUrl(Dialog dialog) {
        return shadowOf(webViewOf(dialog)).getLastLoadedUrl();
    }
}
