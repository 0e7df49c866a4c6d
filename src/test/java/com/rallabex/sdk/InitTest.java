/*
 * Tests SDK init through WanSdk against StandInServer on a Robolectric activity. Each test calls
 * init(), which writes the InitCallback outcome into result, then polls with TestSupport.await,
 * which idles the main looper, until that outcome or an UpdateDialog appears. The tests cover
 * success, a stopped server, an offered update that is downloaded and installed, a failed
 * download, and a forced update. The server settings for update_version_code and is_force_update
 * are per test and are set back to "0" after each one.
 */
package com.rallabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.config.Constants;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.thread.DownloadAsyncTask;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.standin.StandInServer;
import com.rallabex.sdk.ui.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private Activity game;
    /**
     * Holds null while no callback has arrived yet. It then holds "ok" or "error:" plus the
     * message. It is a one-element array so that the anonymous callback can write to it.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        // The server is started before the activity is built, so it is up before any SDK request
        // is made.
        TestSupport.startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Starts the server again after a test such as the stopped-backend one. It then sets both
        // update settings back to "0", the values under which the success test expects no
        // UpdateDialog.
        TestSupport.startServer();
        StandInServer.set("update_version_code", "0");
        StandInServer.set("is_force_update", "0");
    }

    private void init() {
        // Cleared first so that await waits for this call's answer, not for an earlier test's.
        result[0] = null;
        WanSdk.getInstance().init(game, new HashMap<String, Object>(), new InitCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onError(String msg) {
                result[0] = "error:" + msg;
            }
        });
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getResId(name));
    }

    @Test
    public void initSuccessKeepsTheBackendParams() throws Exception {
        init();
        TestSupport.await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        assertTrue(InitImpl.getInstance().isInit());
        assertNotNull(InitImpl.getInstance().getInitParam());
        // With the default settings, init must finish without offering an update.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void initAgainstStoppedBackendReportsError() throws Exception {
        // With the server stopped, init has to report through onError, which gives result the
        // "error:" prefix.
        StandInServer.stop();
        init();
        TestSupport.await(() -> result[0] != null);
        assertTrue(result[0], result[0].startsWith("error:"));
    }

    @Test
    public void dueUpdateShowsDialogDownloadsAndInstalls() throws Exception {
        // Raising update_version_code to 99 on the server makes init show UpdateDialog instead of
        // finishing.
        StandInServer.set("update_version_code", "99");
        init();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, view(dialog, "tv_update_dialog_cancel").getVisibility());
        // The init callback is held back while the update dialog is up, so result is still null.
        assertNull("init goes on only after the update dialog", result[0]);

        // Must run before the install. The FileProvider root cache from earlier tests would
        // otherwise point at folders that Robolectric has since replaced.
        TestSupport.forgetFileProviderRoots();
        view(dialog, "tv_update_dialog_ok").performClick();
        final Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the assignment inside the
        // condition keeps the one intent it returns.
        TestSupport.await(() -> (install[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().toString().endsWith("/app-99.apk"));
        // The downloaded file goes to fqSdkDownload on external storage under the name app-99.apk,
        // which carries the version code. It must not be empty.
        File apk = new File(Environment.getExternalStorageDirectory(), "fqSdkDownload/app-99.apk");
        assertTrue(apk.length() > 0);

        view(dialog, "tv_update_dialog_cancel").performClick();
        // No await is needed here: tapping "later" delivers the init result at once, during the
        // click.
        assertEquals("ok", result[0]);
    }

    @Test
    public void failedUpdateDownloadIsReportedOnTheMainThreadWithNoFile() throws Exception {
        final Thread[] errorOn = new Thread[1];
        final String[] finished = new String[1];
        // Runs the download task by itself against a path the server does not serve, so the
        // download has to fail.
        DownloadAsyncTask task = DownloadAsyncTask.getInstance(game);
        task.setOnDownloadListener(new DownloadAsyncTask.DownloadListener() {
            public void onDownload(int progress) {
            }

            public void onError(String msg) {
                errorOn[0] = Thread.currentThread();
            }

            public void onFinish(String downloadPath) {
                finished[0] = "finished";
            }

            public void onStart() {
            }
        });
        task.execute(Constants.API_BASE + "standin/update/missing.apk");
        TestSupport.await(() -> errorOn[0] != null);
        // The error must reach the listener on the main looper's thread, not on the download
        // thread, and onFinish must never be called.
        assertSame(Looper.getMainLooper().getThread(), errorOn[0]);
        assertNull(finished[0]);
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        StandInServer.set("update_version_code", "99");
        StandInServer.set("is_force_update", "1");
        init();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a forced update the "later" button is hidden and the dialog cannot be cancelled.
        assertEquals(View.GONE, view(dialog, "tv_update_dialog_cancel").getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // settle waits about a second, during which init must still report nothing while the
        // forced dialog stays up.
        TestSupport.settle();
        assertNull(result[0]);
    }
}
