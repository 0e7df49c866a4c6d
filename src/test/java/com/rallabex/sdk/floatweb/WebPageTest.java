/*
 * Tests the web pages the SDK opens outside the bridge. Exit dialog links start WanWebActivity,
 * which shows a WebDialog. A WebView download goes through DownloadManager and ends in an install
 * intent once a matching, successful completion broadcast arrives. The file chooser in
 * WanWebActivity returns picked Uris to the page's callback, including document Uris from the
 * downloads and media providers. Documents providers are registered with the shadow package
 * manager, and a small media store provider with Robolectric, so the DocumentsContract and
 * MediaStore lookups resolve.
 */
package com.rallabex.sdk.floatweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.base.download.SystemDownload;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.activity.WanWebActivity;
import com.rallabex.sdk.ui.dialog.ExitDialog;
import com.rallabex.sdk.ui.dialog.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends FloatWebBase {

    private static final String PAGE = "http://127.0.0.1:18080/";

    /** Clicks an exit dialog link, then opens the page it starts as the game would. */
    private String openExitLink(String idName) {
        // The dialog's callback does nothing here; only the links are under test.
        ExitDialog exit = ExitDialog.getInstance(game, () -> { });
        exit.findViewById(ResourceUtil.getResId(idName)).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WanWebActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds WanWebActivity from it
        // itself. The page shown is then the latest dialog.
        Robolectric.buildActivity(WanWebActivity.class, intent).setup();
        WebDialog page = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        return loadedUrl(page);
    }

    @Test
    public void exitDialogGiftAndGameLinksOpenTheirPages() throws Exception {
        login();
        assertEquals(InitImpl.getInstance().getInitParam().getH5_gift_url(), openExitLink("rl_receive_gift"));
        assertEquals(InitImpl.getInstance().getInitParam().getH5_game_url(), openExitLink("rl_recommend_game"));
    }

    @Test
    public void pageDownloadEndsInTheInstallIntent() throws Exception {
        TestSupport.forgetFileProviderRoots();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = webViewOf(WebDialog.getInstance(game, PAGE));
        // The arguments are URL, user agent, an empty content disposition, the APK mime type and a
        // length of 1024.
        shadowOf(web).getDownloadListener().onDownloadStart(PAGE + "files/game.apk", "ua", "",
                "application/vnd.android.package-archive", 1024);
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The listener must have enqueued a download; its first row gives the request id and the
        // requested URI.
        Cursor cursor = dm.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(PAGE + "files/game.apk", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));

        // A completion for id + 1, which no request has, must start nothing, so the receiver has
        // to match the id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // the system marks the download done, then tells the receiver
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // The install intent views the APK through a content Uri rather than a file path.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("game.apk"));

        // a failed download installs nothing
        long failed = SystemDownload.startDownload(PAGE + "files/other.apk");
        shadowOf(shadowOf(dm).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A document Uri of a documents provider that the device has. */
    private static Uri document(String authority, String id) {
        // DocumentsContract.isDocumentUri accepts an authority only when a provider answers the
        // PROVIDER_INTERFACE intent, so one is registered for it. The package and class names only
        // need to be present.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = authority;
        provider.providerInfo.packageName = authority;
        provider.providerInfo.name = "Documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        return DocumentsContract.buildDocumentUri(authority, id);
    }

    /** The device's media store: every image row names the same file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column exists, so a caller asking for any other column finds none.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/picked.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedPhotoReachesThePageAndCancelGivesNull() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WanWebActivity.class)
                .putExtra(WanWebActivity.TAG_URL, PAGE + "page");
        // Starting WanWebActivity with a TAG_URL extra shows its WebDialog, whose WebView is taken
        // from the latest dialog.
        ActivityController<WanWebActivity> controller = Robolectric.buildActivity(WanWebActivity.class, intent).setup();
        ShadowActivity web = shadowOf(controller.get());
        WebView view = webViewOf(ShadowDialog.getLatestDialog());
        // An array, so the lambda can store the last value handed to the page's callback.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;

        // The FileChooserParams are null. The activity answers by starting a picker for a result,
        // read back below.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
        Intent album = web.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A plain content Uri reaches the page unchanged.
        web.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        // a Downloads document whose id is no plain number is handed on by its Uri
        Uri download = document("com.android.providers.downloads.documents", "msf:12");
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
        web.receiveResult(web.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(download));
        assertArrayEquals(new Uri[]{download}, got[0]);

        // on API 19 a media document is looked up by its id in the media store
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri image = document("com.android.providers.media.documents", "image:42");
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
        // The request code the activity used, so the direct call below is matched to the open
        // chooser.
        int request = web.getNextStartedActivityForResult().requestCode;
        // the result goes straight to the activity, as the framework of that API level hands it on
        Method onResult = WanWebActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 19 for this one call and restored in finally, so later code and tests
        // see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            onResult.invoke(controller.get(), request, Activity.RESULT_OK, new Intent().setData(image));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The image:42 document is looked up through the media store, and the page receives a file
        // Uri for the path the provider returns.
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/DCIM/picked.png"))}, got[0]);

        // Set to a non-null empty array so that the null check proves the cancel delivered null
        // rather than nothing at all.
        got[0] = new Uri[0];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
        // A cancelled result with no data.
        web.receiveResult(web.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }
}
