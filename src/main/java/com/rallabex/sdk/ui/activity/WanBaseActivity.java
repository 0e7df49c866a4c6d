/*
 * Base activity that removes the title bar, sets the layout named by the subclass, then calls
 * initView followed by initData.
 */
package com.rallabex.sdk.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * SDK 页面基类：设置名称对应的布局，然后 initView、initData
 */
public abstract class WanBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(setLayoutName()));
        // initData always runs after initView, so it may rely on views and fields set up there.
        initView();
        initData();
    }

    /**
     * 布局文件名称
     */
    public abstract String setLayoutName();

    public abstract void initView();

    public abstract void initData();
}
