/*
 * Shows the exit prompt and routes its four tap targets. Leaving the game reports onSuccess to the
 * ExitCallback and removes the logo float view, while staying simply closes the prompt. The gift
 * and game tiles open WanWebActivity on addresses from the init parameters, but only for a
 * logged-in user. The dialog shows itself from its constructor when the host activity is still
 * running, so getInstance is all a caller needs.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.floatview.FloatManager;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.activity.WanWebActivity;

/**
 * @description 显示退出界面
 */

public class ExitDialog extends BaseDialog implements View.OnClickListener {
    private ExitCallback dialogClickCallBack;
    private TextView tvExit, tvKeepGame;
    private RelativeLayout rlGift, rlGame;

    /**
     * Each call builds and shows a fresh dialog; nothing is shared between instances.
     */
    public static ExitDialog getInstance(Activity context, ExitCallback dialogClickCallBack) {
        return new ExitDialog(context, dialogClickCallBack);
    }


    private ExitDialog(Activity context, ExitCallback dialogClickCallBack) {
        super(context);
        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.setContentView(ResourceUtil.getLayoutId("wan_diglog_exit"));
        this.dialogClickCallBack = dialogClickCallBack;

        final TextView tvTitle = (TextView) getViewByName("wan_tv_title");
        final ImageView imgLogo = (ImageView) getViewByName("wan_img_logo");
        rlGift = (RelativeLayout) getViewByName("rl_receive_gift");
        rlGame = (RelativeLayout) getViewByName("rl_recommend_game");
        tvTitle.setText("退出游戏");
        // A company logo replaces the text title when ShowCompanyInfoUtils says so; exactly one of
        // the two is visible.
        if (ShowCompanyInfoUtils.isShowCompanyMsg()) {
            imgLogo.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
        } else {
            imgLogo.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvExit = (TextView) getViewByName("wan_tv_common_btn_left");
        tvKeepGame = (TextView) getViewByName("wan_tv_theme_big_btn");

        tvExit.setOnClickListener(this);
        tvKeepGame.setOnClickListener(this);
        rlGift.setOnClickListener(this);
        rlGame.setOnClickListener(this);

        // On a finishing activity the prompt is still built but never shown.
        if (context != null && !context.isFinishing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvExit) {
            // The callback is optional; the float view is removed and the dialog closed even when
            // it is null.
            if (dialogClickCallBack != null) {
                dialogClickCallBack.onSuccess();
            }
            clearCache();
            dismiss();
        } else if (v == tvKeepGame) {
            dismiss();
        } else if (v == rlGift) {
            getGift();
        } else if (v == rlGame) {
            getGame();
        }
    }

    private void getGift() {
        // Without a login nothing opens and the dialog stays up, with a toast asking the user to
        // log in.
        if (LoginImpl.getInstance().isLogin()) {
            Intent intent = new Intent(context, WanWebActivity.class);
            intent.putExtra(WanWebActivity.TAG_URL, InitImpl.getInstance().getInitParam().getH5_gift_url());
            context.startActivity(intent);
            // The prompt closes only after the web page activity has been started.
            dismiss();
        } else {
            ToastUtil.showShort("请先登录");
        }

    }

    private void getGame() {
        if (LoginImpl.getInstance().isLogin()) {
            Intent intent = new Intent(context, WanWebActivity.class);
            intent.putExtra(WanWebActivity.TAG_URL, InitImpl.getInstance().getInitParam().getH5_game_url());
            context.startActivity(intent);
            dismiss();
        } else {
            ToastUtil.showShort("请先登录");
        }
    }

    /**
     * Removing the logo float view is the only work done here on exit.
     */
    private void clearCache() {
        FloatManager.removeLogoFloatView();
    }
}
