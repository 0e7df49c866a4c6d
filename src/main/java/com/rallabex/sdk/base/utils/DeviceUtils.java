/*
 * Collects device identifiers and build info through the application context from AppUtils. The
 * Android ID, IMEI and MAC getters catch failures and return "" instead of throwing, so a missing
 * permission or an unavailable service shows up as an empty value.
 */
package com.rallabex.sdk.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(AppUtils.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null ID from the system is returned as "", so callers receive a non-null String
            // from this method.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * IMEI，无权限或系统不允许时为空
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppUtils.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager and a null device ID both give "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * wlan0 的 MAC 地址，取不到时为空
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, compared ignoring case, is used; if there is
                // none, the loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null) {
                    // A wlan0 without a hardware address returns "" at once, without checking the
                    // remaining interfaces.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // A colon goes before every byte except the first, giving the form AA:BB:CC.
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // The mask gives a value from 0 to 255, so each byte prints as two uppercase
                    // hex digits; for example, -1 becomes FF.
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            LogUtil.e("getMac error: " + e.getMessage());
        }
        return "";
    }

    /**
     * 随机设备标识（SpUtil 中保存后固定）
     */
    public static String getRandomId() {
        // Each call makes a new 32-character hex string with the hyphens removed; this method
        // stores nothing, so repeated calls return different values.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
