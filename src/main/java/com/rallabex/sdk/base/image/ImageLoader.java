/*
 * Downloads images into a wan_image folder under the app cache and shows them cropped to a circle.
 * All work runs on a single background thread, so requests are handled one at a time in the order
 * they arrive. Because of that, two loads of the same URL never download at once, and the second
 * finds the cached file. Finished bitmaps are set on the view from the main thread.
 */
package com.rallabex.sdk.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 头像图片：下载缓存到本地，显示为圆形
 */
public class ImageLoader {

    private static ImageLoader instance;
    /**
     * One thread serializes every download, so the exists check and the write in download never
     * overlap for the same file.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 下载图片到缓存
     */
    public void downloadImage(final String url) {
        // A null or empty URL is ignored and nothing is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    /**
     * 显示圆形图片，本地没有缓存时先下载
     */
    public void loadRoundImage(final ImageView view, final String url) {
        // A null view or an empty URL returns without queuing work.
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = download(url);
                final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
                // If the download fails or the file cannot be decoded, the view is left unchanged
                // and no placeholder is set.
                if (bitmap == null) {
                    return;
                }
                final Bitmap round = toRound(bitmap);
                // Views may only be changed on the main thread, so the finished bitmap is posted
                // there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(round);
                    }
                });
            }
        });
    }

    private File cacheFile(String url) {
        File dir = new File(AppUtils.getContext().getCacheDir(), "wan_image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named from the URL's hash in hex plus its length, so hash 255 with length 30 gives
        // ff_30. The length lowers the chance that two URLs share a name but does not rule it out.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * 下载到缓存文件，已缓存时直接返回
     */
    private File download(String url) {
        File file = cacheFile(url);
        // A zero-length file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // Writes to a .tmp file and renames it at the end, so the real cache name appears only
        // after the full body has been written.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Throws for HTTP error statuses, which the catch turns into a null result.
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // A failed rename returns null, just as a failed download does.
            return tmp.renameTo(file) ? file : null;
        } catch (Exception e) {
            LogUtil.e("download image error: " + e.getMessage());
            // Removes any partial temp file so a later attempt starts clean.
            tmp.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Bitmap toRound(Bitmap bitmap) {
        // Uses the shorter side, so a 200x120 image gives a 120 px square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader draws the source from its top-left corner, so a non-square image shows its
        // top-left part; for 200x120 the circle covers x 0 to 120.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Pixels outside the circle stay transparent, since a new ARGB_8888 bitmap starts cleared.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
