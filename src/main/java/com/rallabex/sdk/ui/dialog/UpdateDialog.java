/*
 * Shows a non-cancellable update prompt that downloads an APK and hands it to an installer. The
 * constructor sizes the window, binds the views and shows the dialog only when both the download
 * URL and the update text are non-empty. Tapping the OK label in the idle state starts a
 * DownloadAsyncTask. Its listener posts messages to a Handler, which moves the integer type field
 * through idle, downloading, finished and failed and swaps labels and visibility to match. The
 * type field then decides what the OK and URL labels do on the next tap, and when mustUpdate is
 * set the Handler never makes the cancel label visible.
 */
package com.rallabex.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallabex.sdk.base.thread.DownloadAsyncTask;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * Called after the dialog has dismissed itself from the cancel label.
     */
    public interface OnCancelClickListener {
        void cancelClick();
    }

    /**
     * The host Activity, used for resources, system services, toasts and the install call.
     */
    private Activity context;

    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvContent;

    private String downloadUrl;
    private String updateContent;

    private TextView tvDownloadUrl;
    private ProgressBar pbDownload;
    private boolean mustUpdate;
    private OnCancelClickListener cancelListener;

    /**
     * Resource names resolved at runtime with getIdentifier in the host package; a name that does
     * not exist resolves to 0.
     */
    private static final String STYLE_ID = "wand_style_dialog";
    private static final String LAYOUT_ID = "wan_dialog_update";
    private static final String ID_TV_OK = "tv_update_dialog_ok";
    private static final String ID_TV_URL = "tv_update_dialog_url";
    private static final String ID_PD = "pb_update_dialog_url";
    private static final String ID_TV_CANCEL = "tv_update_dialog_cancel";
    private static final String ID_TV_CONTENT = "tv_update_dialog_content";

    private final String STR_UPDATE = "立即更新";
    private final String STR_INSTALL = "立即安装";
    private final String STR_LOADING = "下载中...";
    private final String STR_COPY_URL = "复制下载地址";

    /**
     * These codes also serve as Handler message codes, so message 0 means a download has started,
     * not that the dialog is idle.
     */
    private final int type_default = 0;
    private final int type_downloading = 1;
    private final int type_download_finish = 2;
    private final int type_download_error = 3;
    //0:默认状态 1:正在下载状态 2下载完成 3:下载失败 ， 默认:type_default = 0
    private int type = type_default;

    private String apkPath;

    //下载任务
    private DownloadAsyncTask downloadAsyncTask;

    // message.what: 0 download started, 1 progress, 2 finished, 3 failed
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Download started: hiding cancel keeps the user in the dialog, and the downloading
            // state makes later taps on OK and on the URL label do nothing.
            if (msg.what == type_default) {
                setTextColorPick();
                tvCancel.setVisibility(View.GONE);
                type = type_downloading;
                pbDownload.setProgress(0);
                pbDownload.setMax(100);
                pbDownload.setVisibility(View.VISIBLE);
                tvOk.setText(STR_LOADING);
            } else if (msg.what == type_download_error) {
                setTextColorPick();
                type = type_default;
                tvOk.setText(STR_UPDATE);
                pbDownload.setVisibility(View.INVISIBLE);
                if (!mustUpdate) {
                    tvCancel.setVisibility(View.VISIBLE);
                }
                LogUtil.e("下载失败:" + msg);
                toast("更新失败，请重试或复制下载地址到浏览器下载");
            } else if (msg.what == type_downloading) {
                tvDownloadUrl.setTextColor(Color.WHITE);
                pbDownload.setProgress(msg.arg1);
                tvDownloadUrl.setText(msg.arg1 + "%");
            } else if (msg.what == type_download_finish) {
                setTextColorPick();
                pbDownload.setVisibility(View.INVISIBLE);
                if (!mustUpdate) {
                    tvCancel.setVisibility(View.VISIBLE);
                }
                tvDownloadUrl.setText(STR_COPY_URL);
                type = type_download_finish;
                tvOk.setText(STR_INSTALL);
                installAPK();
            }
        }
    };

    /**
     * Gives the URL label its accent colour again after the white used for the percentage.
     */
    private void setTextColorPick() {
        tvDownloadUrl.setTextColor(
                context.getResources().getColor(ResourceUtil.getResCol("wan_color_origin"))
        );
    }

    /**
     * Order matters here: the content view must exist before setSize and initView use the window
     * and the views, and setData may call show(), so constructing the dialog can display it.
     */
    public UpdateDialog(final Activity context, final String downloadUrl, final String updateContent,
                        final boolean mustUpdate) {
        super(context,
                context.getResources().getIdentifier(STYLE_ID, "style", context.getPackageName()
                ));
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.updateContent = updateContent;
        this.mustUpdate = mustUpdate;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(getLayoutId(LAYOUT_ID));
        setSize();
        initView();
        setData();
    }

    public void setOnCancelClickListener(final OnCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Sizes the window from the display size, read with getRealSize or getSize when a
     * WindowManager is available and from the resource display metrics otherwise.
     */
    private void setSize() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(
                Context.WINDOW_SERVICE);
        int width;
        int height;
        if (windowManager == null) {
            width = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            Point point = new Point();
            // getRealSize exists from API 17 and includes areas under the system bars; older
            // versions fall back to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            width = point.x;
            height = point.y;
        }
        if (height == -1 || width == -1) {
            return;
        }
        int w;
        int h;
        // Landscape uses the screen height as its base, portrait uses the width. Width is 90% of
        // the base and height is 4/5 of that width, so a 1080-pixel base gives w = 972 and h =
        // 3888/5 = 777 after integer division.
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            w = height * 9 / 10;
            h = w * 4 / 5;
        } else {
            w = width * 9 / 10;
            h = w * 4 / 5;
        }
        getWindow().setLayout(w, h);
    }

    /**
     * Each name must match a view in the layout, since click listeners are attached straight away,
     * and onClick compares clicks against the same names.
     */
    private void initView() {
        tvOk = this.findViewById(getResId(ID_TV_OK));
        tvCancel = this.findViewById(getResId(ID_TV_CANCEL));
        tvContent = this.findViewById(getResId(ID_TV_CONTENT));
        tvDownloadUrl = this.findViewById(getResId(ID_TV_URL));
        pbDownload = this.findViewById(getResId(ID_PD));

        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvDownloadUrl.setOnClickListener(this);
    }

    /**
     * Leaves the dialog unshown when either the URL or the update text is empty; otherwise it
     * fills in the text and shows the dialog.
     */
    private void setData() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (TextUtils.isEmpty(updateContent)) {
            return;
        }
        tvContent.setText(updateContent);
        if (mustUpdate) {
            tvCancel.setVisibility(View.GONE);
            tvOk.setText(STR_UPDATE);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by name again on every click. In the downloading and failed states OK
        // falls through both branches.
        if (v.getId() == getResId(ID_TV_OK)) {
            if (type == type_default) {
                download();
            } else if (type == type_download_finish) {
                installAPK();
            }
        } else if (v.getId() == getResId(ID_TV_CANCEL)) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.cancelClick();
            }
        } else if (v.getId() == getResId(ID_TV_URL) && type != type_downloading) {
            copy(downloadUrl);
        }
    }

    private void copy(final String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);
        if (cmb != null) {
            cmb.setPrimaryClip(clipData);
        } else {
            cmb.setText(content);
        }
        toast("下载地址已复制");
    }

    /**
     * 下载文件
     */
    private void download() {
        // Listener callbacks only post messages, so every view change happens on the thread that
        // created the dialog's Handler.
        downloadAsyncTask = DownloadAsyncTask.getInstance(context);
        downloadAsyncTask.setOnDownloadListener(new DownloadAsyncTask.DownloadListener() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(type_default);
            }

            @Override
            public void onDownload(int progress) {
                Message message = new Message();
                message.arg1 = progress;
                message.what = type_downloading;
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(String filePath) {
                // An empty path posts nothing, so the dialog stays in the downloading state.
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                apkPath = filePath;
                handler.sendEmptyMessage(type_download_finish);
            }

            @Override
            public void onError(String msg) {
                handler.sendEmptyMessage(type_download_error);
            }
        });
        downloadAsyncTask.execute(downloadUrl);
    }

    /**
     * Reached only from the finished state, after onFinish has set apkPath.
     */
    private void installAPK() {
        CommonUtils.installApk(context, apkPath);
    }


    private void toast(final String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public int getLayoutId(final String resName) {
        return getResByType(resName, "layout");
    }

    public int getResId(final String resName) {
        return getResByType(resName, "id");
    }

    /**
     * Looks up the named resource of the given type in the host Activity's package; getIdentifier
     * returns 0 when none exists.
     */
    private int getResByType(final String resName, final String type) {
        return context.getResources().getIdentifier(
                resName, type, context.getPackageName());
    }
}
