/*
 * Dialog base that applies the SDK style found by name and looks up child views by resource id
 * name.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * SDK 弹窗基类：按 id 名称查找控件
 */
public class BaseDialog extends Dialog {

    /**
     * Null when the dialog was built from a context that is not an Activity.
     */
    protected Activity context;

    public BaseDialog(Context context) {
        this(context, ResourceUtil.getResStyle("wand_style_dialog"));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            this.context = (Activity) context;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewByName(String name) {
        // The cast is unchecked, so a wrong target type surfaces as a ClassCastException at the
        // caller; an unknown name resolves to id 0 and finds no view.
        return (T) findViewById(ResourceUtil.getResId(name));
    }
}
