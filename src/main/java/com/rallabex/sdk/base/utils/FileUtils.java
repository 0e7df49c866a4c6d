/*
 * Saves a bitmap as a PNG, named by the current time, in the public DCIM folder. It then inserts
 * the image into the system gallery and broadcasts a media-scan request. Returns true on success
 * and false when any exception is caught.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Resolved once, when the class loads.
     */
    private static String imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    public static boolean saveImage(Bitmap bitmap) {

        File appDir = new File(imgPath);
        Context context = AppUtils.getContext();
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".png";
        try {
            File file = new File(appDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            //插入到系统图库
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            //发送广播通知更新媒体库
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // The bitmap is recycled on success, so the caller must not draw or reuse it
            // afterwards; on failure it is left untouched.
            file.delete();
            bitmap.recycle();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
