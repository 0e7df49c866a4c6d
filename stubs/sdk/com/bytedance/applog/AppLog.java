// Stand-in for the ByteDance AppLog SDK's AppLog (ad attribution): records and logs the events
// it is given once initialised; tests read them with events().
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {

    private static final String TAG = "AppLog";

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static boolean enableLog = false;
    private static InitConfig config;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        record("init " + initConfig);
    }

    public static void setUserUniqueID(String id) {
        record("uuid " + id);
    }

    /**
     * Records the event ("init ...", "uuid <id>", "register ...", "purchase ...") when AppLog is
     * initialised; drops it otherwise.
     */
    static void record(String event) {
        if (config == null) {
            Log.w(TAG, "not initialised, dropped: " + event);
            return;
        }
        EVENTS.add(event);
        if (enableLog) {
            Log.i(TAG, event);
        }
    }

    /** Test hook: the events recorded so far, oldest first. */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Test hook: forgets the recorded events. */
    public static void clearEvents() {
        EVENTS.clear();
    }
}
