/*
 * Checks and requests Android runtime permissions without a result callback. The integer constants
 * are request codes that the caller passes to requestPermission and then matches in its own
 * onRequestPermissionsResult.
 */
package com.rallabex.sdk.base.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请
 */
public class PermissionHelper {

    /**
     * 写入存储卡权限
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x0001;
    /**
     * 读取手机信息权限
     */
    public static final int REQUEST_READ_PHONE_STATE = 0x0002;
    /**
     * 安装apk
     */
    public static final int REQUEST_INSTALL_APK = 0x0003;

    /**
     * An empty name counts as granted. Runtime checks apply only when both the device and the
     * app's target SDK are Android 6.0 (M) or higher; otherwise every permission is reported
     * granted.
     */
    public static boolean hasPermission(Activity context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean result = true;
        if (targetSdkVersion >= Build.VERSION_CODES.M && sdkInt >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Only missing permissions are requested. When all are already granted, no dialog is shown and
     * no result arrives.
     */
    public static void requestPermission(Activity context, int requestCode, String... permissions) {
        if (permissions.length == 0) {
            return;
        }
        List<String> all = new ArrayList<>();
        for (String p : permissions) {
            if (!hasPermission(context, p)) {
                all.add(p);
            }
        }
        if (all.size() > 0) {
            ActivityCompat.requestPermissions(context, all.toArray(new String[all.size()]), requestCode);
        }
    }
}
