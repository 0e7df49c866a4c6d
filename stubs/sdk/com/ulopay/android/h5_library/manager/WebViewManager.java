// Stand-in for the ulopay H5 payment SDK's WebViewManager (billing stand-in): hands the pay page
// to a viewer outside the game, as the WeChat H5 payment does; the result comes from CheckOderManager.
package com.ulopay.android.h5_library.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class WebViewManager {

    private static final String TAG = "WebViewManager";

    private final Activity activity;

    public WebViewManager(Activity activity, boolean flag) {
        this.activity = activity;
    }

    public void showWeiXinView(String url) {
        Log.i(TAG, "showWeiXinView: " + url);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no viewer for " + url);
        }
    }
}
