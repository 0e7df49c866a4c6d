// Stand-in for the utdid library's device helper f: a(context) is the IMSI ("" when not
// permitted or absent), b(context) the device's utdid, generated once and kept in SharedPreferences.
package com.ta.utdid2.b.a;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.SecureRandom;

public class f {

    static final String SP_NAME = "utdid_standin";

    public static String a(Context context) {
        String imsi = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = tm == null ? null : tm.getSubscriberId();
            } catch (SecurityException e) {
                imsi = null;
            }
        }
        return imsi == null ? "" : imsi;
    }

    public static synchronized String b(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String utdid = sp.getString("utdid", null);
        if (h.a(utdid)) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = b.a(bytes, Base64.NO_WRAP);
            sp.edit().putString("utdid", utdid).apply();
        }
        return utdid;
    }
}
