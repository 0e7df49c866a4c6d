/*
 * Reads app metadata from the package manager, using the context held by SdkApplication. Each
 * getter catches failures and returns a fallback instead: "" for names and 0 for the version code.
 * getPackageInfo looks up this app's own package with no extra flags.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallabex.sdk.base.SdkApplication;

/**
 * 应用相关信息
 */
public class AppUtils {

    private AppUtils() {
    }

    public static Context getContext() {
        return SdkApplication.getContext();
    }

    /**
     * Returns null on any exception so that each public getter can apply its own fallback.
     */
    private static PackageInfo getPackageInfo() {
        try {
            Context context = getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e("getPackageInfo error: " + e.getMessage());
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Covers both a failed lookup and a package without a versionName, giving "" in either
        // case.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // A result of 0 means the lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName() {
        try {
            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // String.valueOf turns the CharSequence label into a String; a null label would become
            // the text "null".
            return String.valueOf(pm.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            return "";
        }
    }
}
