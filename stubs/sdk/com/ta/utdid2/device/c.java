// Stand-in for the utdid library's device state c: c.a(context).a() is the IMEI, read from the
// TelephonyManager when permitted, else an id generated once and kept in SharedPreferences.
package com.ta.utdid2.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ta.utdid2.b.a.h;

import java.util.Random;

public class c {

    private final String imei;

    private c(String imei) {
        this.imei = imei;
    }

    public static c a(Context context) {
        String imei = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm == null ? null : tm.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
        }
        if (h.a(imei)) {
            SharedPreferences sp = context.getSharedPreferences("utdid_standin", Context.MODE_PRIVATE);
            imei = sp.getString("imei", null);
            if (h.a(imei)) {
                StringBuilder id = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 15; i++) {
                    id.append(random.nextInt(10));
                }
                imei = id.toString();
                sp.edit().putString("imei", imei).apply();
            }
        }
        return new c(imei);
    }

    public String a() {
        return imei;
    }
}
