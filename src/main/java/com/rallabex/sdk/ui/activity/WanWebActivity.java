/*
 * Hosts a WebDialog over this activity for the web address passed in the starting intent, and ties
 * the activity's lifetime to that dialog: closing the dialog brings back the floating view and
 * finishes the activity. When the page asks for a photo, the activity opens the album through a
 * lazily made PhotoUtils, and onActivityResult hands the picked image, or a failure, back to the
 * dialog.
 */
package com.rallabex.sdk.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.PhotoUtils;
import com.rallabex.sdk.ui.dialog.WebDialog;

import java.io.File;

/**
 * @description 显示网页的activity.调用HTML5
 */

public class WanWebActivity extends WanBaseActivity {
    /**
     * Intent extra key under which callers such as ExitDialog put the address to load.
     */
    public static String TAG_URL = "TAG_URL";
    private String url;
    private WebDialog webDialog;
    private Activity context;
    private PhotoUtils photoUtils;

    @Override
    public String setLayoutName() {
        return "wan_activity_commom";
    }

    @Override
    public void initView() {
        context = this;
        // Null when the extra is absent; the value is passed unchanged to WebDialog in initData.
        url = getIntent().getStringExtra(TAG_URL);

    }


    @Override
    public void initData() {
        // Depends on the url and context that initView stores.
        webDialog = WebDialog.getInstance(context, url);
        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FloatManager.showFloatView();
                WanWebActivity.this.finish();
            }
        });
        webDialog.setOnChoosePhotoListener(new WebDialog.OnChoosePhotoListener() {
            @Override
            public void choosePhoto() {
                // PhotoUtils is made only on the first photo request; until then onActivityResult
                // ignores every result.
                if (photoUtils == null) {
                    photoUtils = PhotoUtils.getInstance(context);
                }
                photoUtils.openAlbum();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A success hands the image on with true; any other result reaches the dialog as false
            // with no Uri, so the page gets an answer either way.
            if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data)) {
                if (webDialog != null) {
                    String photoPath = photoUtils.getPhotoPath();
                    // a picked image that no file path names is handed on by its content Uri
                    Uri photoUri = photoPath != null ? Uri.fromFile(new File(photoPath)) : data.getData();
                    webDialog.getPhotoResult(true, photoUri);
                }
            }
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
                if (webDialog != null) {
                    webDialog.getPhotoResult(false, null);
                }
            }
        } catch (Exception e) {
            // Errors while reading the result are only logged, and super still runs afterwards.
            LogUtil.i("get photo Exception");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
