/*
 * Base class for the login screens. onCreateView inflates the layout named by setLayoutName, runs
 * initView and then initData, and sizes the root to the screen width. Subclasses use the
 * name-based helpers to find views, ids and strings, and share one lazily created loading dialog.
 */
package com.rallabex.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.dialog.LoadingDialog;

public abstract class WanBaseFragment extends Fragment {
    public TextView tvTitle;
    public ImageView imgLogo;
    public View rootView;
    public Activity activity;
    public LoadingDialog dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is cached here, so showLoading works only after the view has been created.
        activity = getActivity();
        String layoutName = setLayoutName();
        // An empty layout name falls back to the default Fragment view. The init hooks run only
        // when a root view exists, and initView runs first because subclasses' initData fills
        // views that initView looked up.
        if (TextUtils.isEmpty(layoutName)) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // Inflated without a parent, so layout params are set explicitly below: screen width
            // from CommonUtils.getWidth, wrap-content height, and centred.
            rootView = inflater.inflate(ResourceUtil.getLayoutId(layoutName), null, false);
        }
        if (rootView != null) {
            initView();
            initData();
        }
        int width = CommonUtils.getWidth(getActivity());
        CommonUtils.getHeight(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        if (rootView != null) {
            rootView.setLayoutParams(layoutParams);
        }
        return rootView;
    }

    /**
     * Reuses one dialog per fragment. An empty message keeps the text from an earlier call, and
     * the dialog is not shown once the activity is finishing.
     */
    public void showLoading(String msg) {
        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(activity);
        }
        if (!TextUtils.isEmpty(msg)) {
            dialogLoading.setLoadingMsg(msg);
        }
        if (!activity.isFinishing()) {
            dialogLoading.show();
        }
    }

    /**
     * 隐藏等待框
     */
    public void dismissLoading() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * 引入布局的名称
     *
     * @return
     */
    public abstract String setLayoutName();


    /**
     * 初始化View
     */
    public abstract void initView();


    /**
     * 初始化数据
     */
    public abstract void initData();

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewByName(String nameStr) {
        if (rootView == null) {
            return null;
        }
        if (TextUtils.isEmpty(nameStr)) {
            return null;
        }
        int id = ResourceUtil.getResId(nameStr);
        return (T) rootView.findViewById(id);
    }

    /**
     * Resolves only the id, for lookups inside a sub-container whose children reuse the same ids.
     */
    public int getViewId(String nameStr) {
        return ResourceUtil.getResId(nameStr);
    }

    /**
     * An empty name returns an empty string instead of resolving a resource.
     */
    public String getResString(String nameStr) {
        if (TextUtils.isEmpty(nameStr)) {
            return "";
        }
        return getResources().getString(ResourceUtil.getResStr(nameStr));
    }

    /**
     * 设置顶部标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // A layout without the title view makes this a no-op, and an empty title hides the view.
        tvTitle = getViewByName("wan_tv_title");
        if(tvTitle == null){
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置logo并显示
     *
     * @param imgResId
     */
    public void setImgLogo(int imgResId) {
        // Does nothing when the layout has no logo view; otherwise the view is given the
        // background and made visible.
        imgLogo = getViewByName("wan_img_logo");
        if(imgLogo == null){
            return;
        }
        imgLogo.setBackgroundResource(imgResId);
        imgLogo.setVisibility(View.VISIBLE);
    }

}
