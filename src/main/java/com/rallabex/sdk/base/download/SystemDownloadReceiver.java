/*
 * Handles DownloadManager broadcasts for downloads this app recorded in SpUtil, where the key is
 * the download id as a string and the value is the id itself. On completion it drops the record,
 * looks up the download's status and local file, and passes the file path to
 * CommonUtils.installApk. A click on the download notification opens the system downloads screen.
 */
package com.rallabex.sdk.base.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

/**
 * 系统监听下载完成
 */
public class SystemDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // The stored value must equal the id before either action is handled, so downloads with no
        // record are ignored.
        long saveId = (Long) SpUtil.get(String.valueOf(downloadId), -1L);
        LogUtil.i("downloadId" + " --> " + downloadId);
        LogUtil.i("saveId" + " --> " + saveId);
        if (downloadId == saveId) {
            //系统下载完成
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The record is removed before the query, so a later broadcast for this id fails
                // the check above even if the install below does not happen.
                SpUtil.remove(String.valueOf(downloadId));
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                // a failed or removed download has no row, or a status other than successful
                boolean done = cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                //获取系统下载之后的apk路径地址
                String uriString = done ? cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
                cursor.close();
                LogUtil.i("system download finish" + " : " + uriString);
                if (uriString == null) {
                    return;
                }
                // the local Uri is a file:// one, which may not leave the app since Android 7:
                // its path goes through the FileProvider
                CommonUtils.installApk(context, Uri.parse(uriString).getPath());
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                //下载通过点击通知栏进入
                Intent inside = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // A receiver's Context is not an Activity, so starting an activity from it needs a
                // new task.
                inside.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(inside);
            }
        }


    }


}
