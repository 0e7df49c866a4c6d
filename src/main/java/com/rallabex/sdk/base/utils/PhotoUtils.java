/*
 * Launches either the camera or the gallery picker for a result, then turns the returned result
 * into a file path and a downsampled Bitmap. The caller creates one instance through getInstance,
 * calls takePicture or openAlbum, and must pass the same instance's isSuccess the values from its
 * Activity's onActivityResult. Only that instance holds photoFile, the camera target created in
 * take. isSuccess matches the request code and stores the resulting path in photoPath.
 * getPhotoPath and getBitmap then read that path, so they only have a value after isSuccess has
 * accepted a result.
 */
package com.rallabex.sdk.base.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.rallabex.sdk.base.permission.PermissionHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {
    /**
     * The two request codes tell camera results from gallery results in isSuccess; any other
     * request code makes isSuccess return false.
     */
    private static int REQUEST_TAKE_PHOTO = 101;
    private static int REQUEST_SELECT_PHOTO = 102;
    private boolean addGallery = false;
    private String photoPath;
    private File photoFile;
    private Activity context;

    private PhotoUtils(Activity activity) {
        context = activity;
    }

    /**
     * Only an existing file replaces the current target; a null or missing file is ignored and the
     * previous value is kept.
     */
    public PhotoUtils setPhotoFile(File file) {
        if (file != null && file.exists()) this.photoFile = file;
        return this;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public PhotoUtils addGallery(boolean addGallery) {
        this.addGallery = addGallery;
        return this;
    }

    /**
     * Returns a new instance on every call, so state is never shared between calls.
     */
    public static PhotoUtils getInstance(Activity activity) {
        return new PhotoUtils(activity);
    }

    public void takePicture() {
        // Without the camera permission this does nothing and nothing is requested.
        if (PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
            take();
        }
    }

    private void take() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确保有相机处理活动
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // 创建应该保存照片的文件
            try {
                String filename = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(
                        new Date()) + "_";
                // createTempFile inserts random characters between prefix and suffix, so repeated
                // shots in the same second get distinct names. Any failure here ends the method
                // before the camera is started.
                photoFile = File.createTempFile(filename, ".jpg",
                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } catch (Exception ex) {
                return;
            }
            Uri photoUri = Uri.fromFile(photoFile);
            // Above API 23 a file Uri is replaced by a content Uri. getUriForFile needs a
            // FileProvider declared with this package-based authority.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                String authority = context.getPackageName() + ".fileprovider";
                photoUri = FileProvider.getUriForFile(context, authority, photoFile);
            }
            // The camera writes the full image into photoFile, so isSuccess reads the file rather
            // than the returned Intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            context.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        context.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    /**
     * 图库中添加图片
     */
    private void galleryAddPic(Activity context, String mPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(mPath);
        if (!file.exists()) {
            return;
        }
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public boolean isSuccess(int requestCode, int code, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && code == Activity.RESULT_OK) {
            if (photoFile != null && photoFile.exists() && addGallery) {
                // photoPath is set only when addGallery is true; with it false this branch still
                // returns true but leaves photoPath unchanged.
                photoPath = photoFile.getAbsolutePath();
                galleryAddPic(context, photoFile.getAbsolutePath());
                return true;
            }
            return true;
        } else if (requestCode == REQUEST_SELECT_PHOTO && code == Activity.RESULT_OK) {
            // From API 19 on the album may answer a document Uri, which is parsed by its id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                handleImageOnKitKat(data);
            } else {
                handleImageBeforeKitKat(data);
            }
            // Returns true even when no path could be resolved, in which case photoPath is null.
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id such as "image:42" yields "42", which becomes the selection
                // "_id=42".
                String id = docId.split(":")[1];// 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())
                    && TextUtils.isDigitsOnly(docId)) {
                // only plain numeric ids name a row of public_downloads; others keep no path
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        // Unmatched authorities or schemes leave photoPath null.
        photoPath = imagePath;
    }

    private void handleImageBeforeKitKat(Intent data) {
        photoPath = getImagePath(data.getData(), null);
    }

    /**
     * Reads the DATA column of the first matching row; returns null when the query gives no cursor
     * or no rows.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The cursor is closed only after the column has been read.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public Bitmap getBitmap() {
        // Passing 0 for both sizes keeps the fixed sample size of 2.
        return getBitmap(0, 0, photoPath);
    }

    /**
     * 适应尺寸去图片
     */
    private Bitmap getBitmap(int reqWidth, int reqHeight, String filePath) {
        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
        options.inJustDecodeBounds = true;
        // 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // 计算合适的采样根据采样值获得合适的缩放值
        int inSampleSize = 2;
        // With requested sizes, the smaller whole ratio is used. For example, 4000x3000 requested
        // at 1000x1000 gives min(4, 3) = 3. Without them, 2 halves each side, so 4000x3000 decodes
        // to about 2000x1500.
        if (reqWidth != 0 && reqHeight != 0) {
            inSampleSize = Math.min(width / reqWidth, height / reqHeight);
        }
        // 当inJustDecodeBounds设为false时,BitmapFactory.decode…就会返回图片对象了
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        // 利用计算的比例值获取压缩后的图片对象
        return BitmapFactory.decodeFile(filePath, options);
    }
}
