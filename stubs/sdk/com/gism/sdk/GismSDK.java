// Stand-in for the Gism (UC attribution) SDK's GismSDK: records and logs the events it is given
// once initialised; tests read them with events().
package com.gism.sdk;

import android.util.Log;

import com.gism.sdk.event.IGismEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GismSDK {

    private static final String TAG = "GismSDK";

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static GismConfig config;

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
        record("init " + gismConfig);
    }

    public static void onEvent(IGismEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("event is null");
        }
        record(event.toString());
    }

    public static void onLaunchApp() {
        record("launch_app");
    }

    public static void onExitApp() {
        record("exit_app");
    }

    private static void record(String event) {
        if (config == null) {
            Log.w(TAG, "not initialised, dropped: " + event);
            return;
        }
        EVENTS.add(event);
        Log.i(TAG, event);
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
