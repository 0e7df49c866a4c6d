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
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rallabex.sdk.TestSupport;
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

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends FloatWebBase {

    private static final String PAGE = "http://127.0.0.1:18080/";

    /** Clicks an exit dialog link, then opens the page it starts as the game would. */
    private String openExitLink(String idName) {
        ExitDialog exit = ExitDialog.getInstance(game, () -> { });
        exit.findViewById(ResourceUtil.getResId(idName)).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WanWebActivity.class.getName(), intent.getComponent().getClassName());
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
        shadowOf(web).getDownloadListener().onDownloadStart(PAGE + "files/game.apk", "ua", "",
                "application/vnd.android.package-archive", 1024);
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(PAGE + "files/game.apk", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("game.apk"));
    }

    @Test
    public void pickedPhotoReachesThePageAndCancelGivesNull() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WanWebActivity.class)
                .putExtra(WanWebActivity.TAG_URL, PAGE + "page");
        ActivityController<WanWebActivity> controller = Robolectric.buildActivity(WanWebActivity.class, intent).setup();
        ShadowActivity web = shadowOf(controller.get());
        WebView view = webViewOf(ShadowDialog.getLatestDialog());
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
        Intent album = web.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        web.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        got[0] = new Uri[0];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
        web.receiveResult(web.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }
}
