// Stand-in for the MSA device-id SDK's JLibrary: the entry that must run before MdidSdkHelper.InitSdk.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    static volatile Context context;

    public static void InitEntry(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
        Log.i("JLibrary", "InitEntry: " + (context != null));
    }
}
