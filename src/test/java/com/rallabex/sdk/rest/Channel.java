package com.rallabex.sdk.rest;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.qq.gdt.action.GDTAction;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.othersdk.GDTHelper;
import com.rallabex.sdk.base.othersdk.JRTTHelper;
import com.rallabex.sdk.base.othersdk.KSHelper;
import com.rallabex.sdk.base.othersdk.UCHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs a channel file into a test APK, as a channel package does, and starts the app's attribution from it. */
final class Channel {

    static int logouts;

    /** The game's user callback: counts logouts. */
    static final UserCallback USER = new UserCallback() {
        @Override
        public void onLoginSuccess(User user) {
        }

        @Override
        public void onLoginError(String msg) {
        }

        @Override
        public void onLogout() {
            logouts++;
        }
    };

    private Channel() {
    }

    /** Puts META-INF/wanchannel (json; null: none) in the APK at sourceDir; reloads config and attribution. */
    static void use(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry(json == null ? "META-INF/MANIFEST.MF" : "META-INF/wanchannel"));
        zip.write((json == null ? "" : json).getBytes("UTF-8"));
        zip.close();
        app.getApplicationInfo().sourceDir = apk.getPath();
        reset();
        EventCountUtil.applicationOnCreate(app);
        GDTAction.clearEvents();
        AppLog.clearEvents();
        GismSDK.clearEvents();
        ShadowLog.clear();
    }

    /** Forgets the loaded config and the attribution helpers' started state. */
    static void reset() throws Exception {
        set(MetaManager.class, "instance", null);
        set(GDTHelper.class, "isGDTinit", false);
        set(JRTTHelper.class, "isJrttInit", false);
        set(UCHelper.class, "isInit", false);
        set(KSHelper.class, "isInit", false);
    }

    /** What the KS helper wrote to the log since use(). */
    static List<String> ksLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf("--> : KS ");
            if (at >= 0) {
                out.add(item.msg.substring(at + 6));
            }
        }
        return out;
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
