// Stand-in for the MSA device-id SDK's MdidSdkHelper: answers its listener once, with a supplier
// whose OAID is an id generated for this device (kept in the stand-in's own preferences).
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";

    /**
     * Returns 0 when the listener got a supplier, 1 when JLibrary.InitEntry has not run (the
     * listener then gets isSupport false and no supplier).
     */
    public static int InitSdk(Context ctx, boolean isGetOAID, IIdentifierListener listener) {
        if (JLibrary.context == null || ctx == null) {
            Log.i(TAG, "InitSdk: JLibrary not initialised");
            if (listener != null) {
                listener.OnSupport(false, null);
            }
            return 1;
        }
        SharedPreferences sp = ctx.getSharedPreferences("miitmdid_standin", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        Log.i(TAG, "InitSdk: oaid " + id + (isGetOAID ? "" : " (not asked for)"));
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return id;
                }
            });
        }
        return 0;
    }
}
