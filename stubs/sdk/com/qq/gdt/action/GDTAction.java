// Stand-in for the Tencent GDT action SDK's GDTAction (ad attribution): records and logs the
// actions it is given once initialised; tests read them with events().
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    private static final String TAG = "GDTAction";

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static String actionSetId;

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        actionSetId = userActionSetId;
        Log.i(TAG, "init: " + userActionSetId);
    }

    /**
     * Records "ACTION {json params}" when initialised; drops it otherwise.
     */
    public static void logAction(String actionType, JSONObject actionParam) {
        String event = actionType + " " + (actionParam == null ? "{}" : actionParam.toString());
        if (actionSetId == null) {
            Log.w(TAG, "not initialised, dropped: " + event);
            return;
        }
        EVENTS.add(event);
        Log.i(TAG, "logAction(" + actionSetId + "): " + event);
    }

    /** Test hook: the actions recorded so far, oldest first. */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Test hook: forgets the recorded actions. */
    public static void clearEvents() {
        EVENTS.clear();
    }
}
