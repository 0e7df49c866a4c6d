package com.rallabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Shared steps of the Robolectric tests: the backend stand-in, waiting for the SDK's background
 * HTTP calls (their answers come back on the paused main looper), init and a fresh login.
 */
public final class TestSupport {

    private static int userCount;

    private TestSupport() {
    }

    public static void startServer() {
        StandInServer.startOnce();
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets pending HTTP calls finish and idles the main looper (about a second). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The support FileProvider keeps its roots per authority for the process, while Robolectric
     * gives each test new folders: a test that installs through it forgets the earlier roots.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void initSdk(Activity game) throws Exception {
        startServer();
        final String[] result = new String[1];
        WanSdk.getInstance().init(game, new HashMap<String, Object>(), new InitCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onError(String msg) {
                result[0] = msg;
            }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /** Runs one of the SDK's own requests and answers its data; a refusal fails the test. */
    public static String answer(Consumer<HttpCallback> request) throws Exception {
        final String[] data = new String[1];
        request.accept(new HttpCallback() {
            @Override
            public void onHttpSuccess(String json) {
                data[0] = json;
            }

            @Override
            public void onHttpError(String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> data[0] != null);
        return data[0];
    }

    /**
     * Registers a fresh account on the stand-in and hands its login data to the SDK's own
     * login path, as the register screen does; the after-login checks then run.
     */
    public static String loginNewUser(Activity game, UserCallback callback) throws Exception {
        initSdk(game);
        LoginImpl.getInstance().cleanCache();
        LoginImpl.getInstance().login(game, callback);
        final String name = "tu" + System.currentTimeMillis() % 100000000L + (userCount++);
        LoginImpl.getInstance().wanLoginSuccess(answer(cb -> WanRequestHelper.register(game, name, "abc12345", cb)));
        settle();
        return name;
    }
}
