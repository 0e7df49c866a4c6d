/*
 * Queues an APK download with the system DownloadManager into the app's external Downloads folder
 * and returns the download id. The system notification stays visible after completion.
 */
package com.rallabex.sdk.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

/**
 * 系统下载：下载完成由 SystemDownloadReceiver 安装
 */
public class SystemDownload {

    public static long startDownload(String url) {
        Context context = AppUtils.getContext();
        Uri uri = Uri.parse(url);
        // Takes the file name from the last path segment, so a path ending in game_v2.apk gives
        // game_v2.apk and a query string is not included. A URL with no path segment falls back to
        // download.apk.
        String fileName = uri.getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "download.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once, and the download itself runs inside the system service.
        long id = downloadManager.enqueue(request);
        // SystemDownloadReceiver handles only the ids kept here, under their own value
        SpUtil.put(String.valueOf(id), id);
        LogUtil.i("system download " + id + " : " + url);
        return id;
    }
}
