/*
 * Requests runtime permissions and reports the outcome through a PermissionCallBack held by one
 * shared instance. requestPermission stores the callback, asks only for permissions that are not
 * yet granted, and calls allowPermission at once when none are missing. The host activity must
 * forward onRequestPermissionsResult to requestPermissionsResult, which splits the results and
 * calls the stored callback. Only one callback is held, so a second request made before the first
 * result arrives replaces it.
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
public class PermissionRequestUtils {

    /**
     * Results carrying any other request code are ignored, so the host's own permission requests
     * are not mistaken for these.
     */
    private static final int REQUESTCODE = 1;

    public static class PermissionHolder {

        /**
         * 单例模式
         */
        public static PermissionRequestUtils mInstance = new PermissionRequestUtils();
    }

    public static PermissionRequestUtils getInstance() {

        return PermissionHolder.mInstance;

    }

    /**
     * Uses the same rule as PermissionHelper.hasPermission: an empty name, or a device or target
     * SDK below M, counts as granted.
     */
    public boolean hasPermission(Activity context, String permission) {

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

    private PermissionCallBack mPermissionCallBack;


    /**
     * 申请尚未授予的权限，全部已授予时直接回调allowPermission
     */
    public void requestPermission(Activity activity, String[] permissions, PermissionCallBack permissionCallBack) {

        //保存申请权限后的回调
        mPermissionCallBack = permissionCallBack;

        // The callback is stored before this check, so a null or empty array replaces the stored
        // callback but calls neither of its methods.
        if (permissions == null || permissions.length == 0) {

            return;

        }

        List<String> list = new ArrayList<>();

        //判断需要申请的权限中是否有未授予的，若有则添加至列表
        for (String p : permissions) {

            if (!hasPermission(activity, p)) {

                list.add(p);

            }

        }

        if (list.size() > 0) {
            //调用申请权限api
            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), REQUESTCODE);

        } else {
            //权限已经都通过了
            permissionCallBack.allowPermission();

        }

    }

    /**
     * 处理权限申请的回调
     **/

    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty grantResults array leaves the callback uncalled.
        if (requestCode == REQUESTCODE && grantResults.length > 0) {

            List<String> deniedPermissions = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {

                int grantResult = grantResults[i];
                // permissions and grantResults are read at the same index. For example, {CAMERA,
                // READ_PHONE_STATE} with {GRANTED, DENIED} gives a denied list holding only
                // READ_PHONE_STATE.
                String permission = permissions[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {

                    deniedPermissions.add(permission);

                }

            }

            if (deniedPermissions.isEmpty()) {

                mPermissionCallBack.allowPermission();

            } else {

                mPermissionCallBack.refusePermission(deniedPermissions);

            }

        }

    }

    /**
     * 申请是否通过回调
     */
    public interface PermissionCallBack {

        /**
         * 全部允许回调
         */
        void allowPermission();

        /**
         * 部分封禁回调
         *
         * @param mPermissions 被封禁的权限
         */
        void refusePermission(List<String> mPermissions);

    }
}
