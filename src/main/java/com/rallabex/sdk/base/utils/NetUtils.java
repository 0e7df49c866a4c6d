/*
 * Maps the current active network to a short label (none, wifi, other, 2g, 3g, 4g or mobile). It
 * gets ConnectivityManager from the AppUtils context, then checks connectivity, then the transport
 * type, and for mobile networks the subtype.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetUtils {

    private NetUtils() {
    }

    /**
     * 网络类型：wifi、2g、3g、4g、mobile、none
     */
    public static String getNetType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service is treated the same as having no active network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Any transport other than wifi and mobile ends here as other, so the subtype switch
            // below only sees mobile networks.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "other";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                // Subtypes not listed above fall back to the generic label; for example, a 5G
                // subtype returns mobile, not 4g.
                default:
                    return "mobile";
            }
        } catch (Exception e) {
            // Any exception while querying returns none instead of propagating, such as a
            // SecurityException from a missing permission or a null context.
            return "none";
        }
    }
}
