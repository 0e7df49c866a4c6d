/*
 * Runs SDK initialisation. It sends the game's config through WanRequestHelper.init, parses the
 * reply into InitParam and keeps it for other classes, such as AntiAddictionImpl, to read. isInit
 * and getInitParam stay false and null until a reply parses. After a good parse, the game's
 * onSuccess is either called at once or, when an update is offered, deferred to the update
 * dialog's cancel listener.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.rallabex.sdk.base.bean.InitParam;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.dialog.UpdateDialog;

import java.util.Map;

/**
 * 初始化：上报设备及游戏信息，保存初始化参数，有更新时弹出更新窗口
 */
public class InitImpl {

    private static InitImpl instance;

    /**
     * Set only after a reply parses; a failed attempt leaves it unchanged, so a later retry can
     * still set it.
     */
    private boolean isInit = false;

    private InitParam initParam;

    private InitImpl() {
    }

    public static InitImpl getInstance() {
        if (null == instance) {
            synchronized (InitImpl.class) {
                if (null == instance) {
                    instance = new InitImpl();
                }
            }
        }
        return instance;
    }

    public boolean isInit() {
        return isInit;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public void init(final Activity activity, Map<String, Object> config, final InitCallback initCallback) {
        LogUtil.i("sdk init");
        WanRequestHelper.init(activity, config, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                InitParam param;
                try {
                    // A thrown exception is turned into null so that a throw and a null result
                    // take the same error path.
                    param = JsonUtils.jsonToClass(data, InitParam.class);
                } catch (Exception e) {
                    param = null;
                }
                if (param == null) {
                    initCallback.onError("初始化失败：初始化参数有误");
                    return;
                }
                // Stored before showUpdate runs, because showUpdate reads the parameters from this
                // field rather than from a local.
                initParam = param;
                isInit = true;
                LogUtil.i("sdk init success");
                // onSuccess is called here only when no dialog was set up; otherwise it comes from
                // the dialog's cancel listener.
                if (!showUpdate(activity, initCallback)) {
                    initCallback.onSuccess();
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("sdk init fail: " + msg);
                initCallback.onError(msg);
            }
        });
    }

    /**
     * 有更新时弹出更新窗口：强制更新不可取消；普通更新取消后继续初始化成功回调
     *
     * @return 是否弹出了更新窗口
     */
    private boolean showUpdate(Activity activity, final InitCallback initCallback) {
        String updateUrl = initParam.getUpdate_url();
        String updateContent = initParam.getUpdate_content();
        // No dialog is set up when either the URL or the content text is empty, or when the
        // activity is finishing, so init completes straight away.
        if (TextUtils.isEmpty(updateUrl) || TextUtils.isEmpty(updateContent)
                || activity.isFinishing()) {
            return false;
        }
        // Only a value of 1 means forced; the flag is handed to the dialog.
        boolean mustUpdate = initParam.getIs_force_update() == 1;
        LogUtil.i("发现新版本，强制更新：" + mustUpdate);
        UpdateDialog updateDialog = new UpdateDialog(activity, updateUrl, updateContent, mustUpdate);
        // On this path, the game's init onSuccess is called only from cancelClick; if cancel is
        // never clicked, the init callback is not called.
        updateDialog.setOnCancelClickListener(new UpdateDialog.OnCancelClickListener() {
            @Override
            public void cancelClick() {
                initCallback.onSuccess();
            }
        });
        return true;
    }
}
