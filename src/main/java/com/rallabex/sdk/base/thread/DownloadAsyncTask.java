/*
 * Downloads one URL into a folder on external storage and reports start, percentage progress and
 * the result through a DownloadListener. doInBackground streams the response to a file and stores
 * its path in apkPath. On any exception it clears apkPath and keeps the message. onPostExecute
 * then calls onError or onFinish depending on whether apkPath is null. Set the listener before
 * execute, because onPreExecute calls onStart at that point.
 */
package com.rallabex.sdk.base.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.rallabex.sdk.base.config.MetaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 带进度文件下载
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

    private DownloadListener downloadListener;
    /**
     * Holds the output path; null means the download failed.
     */
    String apkPath;
    private String errorMsg;
    /**
     * With an SDK tag of "abc", this becomes the external storage root plus "/abcDownload".
     */
    private String downloadFolderName = Environment.getExternalStorageDirectory() + File.separator
            + MetaManager.instance().getSdkTag() + "Download";

    /**
     * The Context is accepted but not kept.
     */
    private DownloadAsyncTask(Context context) {
    }

    public static DownloadAsyncTask getInstance(Context context) {
        return new DownloadAsyncTask(context);
    }

    public void setOnDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            int count;
            URLConnection connection = url.openConnection();
            String filename = connection.getURL().getFile();
            // The substring starts at the last separator, so the name keeps its leading "/", e.g.
            // "/files/game.apk" becomes "/game.apk".
            filename = filename.substring(filename.lastIndexOf(File.separator));
            // getContentLength returns -1 when the server sends no length, and then no progress is
            // published.
            long lengthOfFile = connection.getContentLength();
            InputStream input = connection.getInputStream();
            // Output stream to write file in SD card
            File folder = new File(downloadFolderName);
            if (!folder.exists()) {
                folder.mkdir();
            }
            apkPath = downloadFolderName + "/" + filename;
            System.out.println(apkPath);
            File outFile = new File(apkPath);
            // An existing file with the same name is replaced.
            if (outFile.exists()) {
                outFile.delete();
            }
            OutputStream output = new FileOutputStream(apkPath);
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                // writing data to file
                output.write(data, 0, count);
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                if (lengthOfFile > 0) {
                    // Multiplying before dividing keeps the percentage exact in long arithmetic,
                    // e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                    publishProgress((int) ((total * 100) / lengthOfFile));
                }
            }
            // closing streams
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            apkPath = null;
            errorMsg = e.getMessage();
        }

        // The String result is always null; the outcome is carried by apkPath and errorMsg.
        return null;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // both answers come on the main thread; a failed download gets no onFinish
        if (downloadListener != null) {
            if (apkPath == null) {
                downloadListener.onError(errorMsg);
            } else {
                downloadListener.onFinish(apkPath);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (downloadListener != null)
            downloadListener.onStart();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (downloadListener != null)
            downloadListener.onDownload(values[0]);
    }

    public interface DownloadListener {
        void onDownload(int progress);

        void onError(String msg);

        void onFinish(String downloadPath);

        void onStart();

    }

}
