/*
 * Static helpers for the SDK's UI and device actions: a web dialog, clipboard copy, a QQ chat
 * link, the user avatar, progress dialogs, APK installation and dialog sizing. The avatar methods
 * share the "avatar" key in SpUtil, so loadAvatarImage finds a URL only after downloadUserAvatar
 * has stored one. The path-based installApk builds a Uri and passes it to the Uri-based overload.
 */
package com.rallabex.sdk.base.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.image.ImageLoader;
import com.rallabex.sdk.ui.dialog.WebDialog;

import java.io.File;

public class CommonUtils {

    /**
     * 打开全屏网页弹窗
     */
    public static void openWebDialog(Activity activity, String url) {
        WebDialog.getFullScreenDialog(activity, url);
    }

    /**
     * 复制到剪切板
     */
    public static void copy(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) AppUtils.getContext().
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
        } else {
            clipboardManager.setText(content);
        }
    }

    /**
     * 打开QQ 聊天
     *
     * @param qq 需要聊天的qq号
     */
    public static void openQQ(Activity context, String qq) {
        String tips;
        if (TextUtils.isEmpty(qq)) {
            tips = "open qq error: no QQ number!";
        } else {
            if (context != null) {
                try {
                    // If no app handles this QQ link, startActivity throws, and the toast shows
                    // the number so the user can add it by hand.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return;
                } catch (Exception e) {
                    ToastUtil.showShort("打开QQ失败,请确保手机已安装QQ! 客服QQ:" + qq);
                }
                // A launch failure is reported only by the toast, so this return skips the log
                // below; only an empty number or a null context is logged.
                return;
            }
            tips = "open qq error: context is null!";
        }
        LogUtil.e(tips);
    }

    /**
     * 下载用户头像到本地
     */
    public static void downloadUserAvatar(String avatarUrl) {
        ImageLoader.getInstance().downloadImage(avatarUrl);
        // The URL is stored right after the download starts, and loadAvatarImage reads it back
        // under the same key.
        SpUtil.put("avatar", avatarUrl);
        LogUtil.i("avatar--> " + avatarUrl);
    }

    /**
     * 加载用户头像到ImageView
     *
     * @param view 需要显示头像的ImageView
     */
    public static void loadAvatarImage(ImageView view) {
        if (null == view) {
            return;
        }
        // Defaults to an empty string when no avatar has been saved, and that empty URL is still
        // handed to ImageLoader.
        String url = (String) SpUtil.get("avatar", "");
        LogUtil.i("avatar--> " + url);
        ImageLoader.getInstance().loadRoundImage(view, url);
    }

    /**
     * 获取ProgressDialog
     *
     * @param message 弹窗内容
     */
    public static ProgressDialog getProgressDialog(Activity activity, String message, boolean isCancelable) {
        if (activity == null) {
            return null;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // Touching outside never dismisses the dialog; isCancelable controls only whether the back
        // key can cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(message))
            progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        return progressDialog;
    }

    /**
     * 根据文件路径安装apk
     */
    public static void installApk(Context context, String filePath) {
        LogUtil.i("install apk ,path:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.i("path is empty, return.");
            ToastUtil.showShort("安装包损坏或不存在，请重新下载");
            return;
        }
        File apkFile = new File(filePath);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            LogUtil.i(authority);
            contentUri = FileProvider.getUriForFile(context, authority, apkFile);
        } else {
            contentUri = Uri.fromFile(apkFile);
        }
        installApk(context, contentUri);
    }

    /**
     * 根据Uri安装Apk
     */
    public static void installApk(Context context, Uri contentUri) {
        LogUtil.i("install apk :" + contentUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This grants the installer read access to the content Uri. setFlags runs before
            // addFlags, so the new-task flag below is added rather than overwritten.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        LogUtil.i("install contentUri :" + contentUri);
        // NEW_TASK lets the install screen start from a non-Activity Context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 设置TextView左侧icon
     */
    public static void setTextViewDrawableLeft(TextView textView, int resId) {
        if (textView == null) {
            return;
        }
        try {
            Drawable drawable = AppUtils.getContext().getResources().getDrawable(resId);
            // Shifts the icon 3 px down while keeping its size, e.g. a 40×40 drawable gets bounds
            // (0, 3, 40, 43).
            drawable.setBounds(0, 3, drawable.getMinimumWidth(), drawable.getMinimumHeight() + 3);// 设置边界
            textView.setCompoundDrawables(drawable, null, null, null);// 画在左边
            textView.setCompoundDrawablePadding(5);
        } catch (Throwable throwable) {
            LogUtil.e(throwable.getMessage());
        }
    }

    /**
     * 窗口宽
     */
    public static int getWidth(Activity context) {
        int width;
        // Uses the shorter screen side in either orientation. For example, 1080×1920 gives 1080 *
        // 9 / 10 = 972. The Activity argument is not used.
        if (ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()) {
            width = ScreenUtils.getScreenHeight();
        } else {
            width = ScreenUtils.getScreenWidth();
        }
        return width * 9 / 10;
    }

    /**
     * 窗口高
     */
    public static int getHeight(Activity context) {
        // Returns the full shorter side, without the 9/10 factor that getWidth applies.
        if (ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()) {
            return ScreenUtils.getScreenHeight();
        }
        return ScreenUtils.getScreenWidth();
    }

    public static void setDialogAnim(Window window) {
        if (window != null)
            window.setWindowAnimations(ResourceUtil.getResStyle("Wan_dialog_animation"));
    }

}
