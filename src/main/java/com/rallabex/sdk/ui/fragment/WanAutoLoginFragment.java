/*
 * Shows the last-used account with a five-second countdown that logs in automatically when it
 * ends. initData chooses a history list by LoginImpl's login type, labels its first entry with the
 * stored account type, and starts the timer. The enter button logs in at once, and the switch link
 * opens the account switcher. Any click cancels the countdown, and a failed login falls back to
 * the switch-account screen. The timer is also cancelled when the fragment is destroyed.
 */
package com.rallabex.sdk.ui.fragment;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

import java.util.List;

/**
 * 自动登录
 */
public class WanAutoLoginFragment extends WanBaseFragment implements View.OnClickListener {
    private TextView tvAccount,tvEnterGame,tvSwitchAccount;
    private ImageView imgUserAvatar;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length and tick interval in milliseconds: five one-second ticks run before
     * onFinish.
     */
    private final long TOTAL_TIME = 5000;
    private final long CHANGE_TIME = 1000;

    @Override
    public String setLayoutName() {
        return "wan_fragment_auto_login";
    }

    @Override
    public void initView() {
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        tvAccount = getViewByName("wan_tv_account_left_tips");
        tvEnterGame = getViewByName("wan_tv_theme_big_btn");
        tvSwitchAccount = getViewByName("wan_tv_common_btn_left");
        imgUserAvatar = getViewByName("wan_img_user_avatar");
        CommonUtils.loadAvatarImage(imgUserAvatar); //设置用户头像

        tvEnterGame.setOnClickListener(this);
        tvSwitchAccount.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Type 1 reads the account history, and types 2 and 3 read the phone history. Any other
        // value leaves the list null, so account stays empty and the label shows only its prefix.
        int loginType = LoginImpl.getInstance().getLoginType();
        List<String> accountList = null;
        if(loginType == 1){
            accountList = HistoryAccountImpl.getInstance().getAccountList();
        }else if(loginType == 2 || loginType == 3){
            accountList = HistoryAccountImpl.getInstance().getPhoneList();
        }
        String account = "";
        if(accountList != null && accountList.size() > 0){
            account = accountList.get(0);
        }
        initAccountType(account);
        setTimer();
    }

    /**
     * Uses the same labelling rule as the account login screen, but with no trailing space. The
     * span from 0 to 2 colours just the two-character label, and a missing type entry counts as
     * "0".
     */
    private void initAccountType(String account) {
        String typeString ;
        int color ;
        if("0".equals(SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + account,"0"))){
            typeString = "用户";
            color = Color.parseColor("#DB5138");
        }else {
            typeString = "游客";
            color = Color.parseColor("#F4AE2C");
        }
        SpannableString spannableString = new SpannableString(typeString + account);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAccount.setText(spannableString);
    }

    @Override
    public void onClick(View view) {
        if(view == tvEnterGame){
            enterGame();
        }else if(view == tvSwitchAccount){
            switchAccount();
        }
        // Runs after every click, matched or not, so once the user acts the countdown can no
        // longer trigger enterGame on its own.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void switchAccount() {
        LoginViewManager.getInstance().showSwitchAccount();
    }

    private void enterGame() {
        WanRequestHelper.loginByAuto(getActivity(), new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("正在登录...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String json) {
                autoLoginSucc(json);
                // After a successful login the timer is cancelled and dropped, so a pending
                // onFinish cannot start another request.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }

            @Override
            public void onHttpError(String error) {
                // A failure is shown as a toast, and the switch-account screen is opened instead
                // of retrying.
                ToastUtil.showShort("自动登录失败："+error);
                switchAccount();
            }
        });
    }

    private void autoLoginSucc(String json) {
        LoginParam param = JsonUtils.jsonToClass(json,LoginParam.class);
        LoginImpl.getInstance().wanLoginSuccess(json);
    }

    /**
     * 设置进入游戏自动读秒，读秒结束，回调进入游戏按钮接口
     */
    private void setTimer() {
        // The timer is created once and then restarted. Cancelling before start makes a repeated
        // call begin a fresh five-second run instead of overlapping the old one.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(TOTAL_TIME, CHANGE_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks arrive slightly before each whole second, so rounding and subtracting
                    // one gives the label. With 4998 ms left it reads 4s; with about 1000 ms left
                    // it reads 0s.
                    long changeTime = Math.round(millisUntilFinished / 1000.0) - 1;
                    tvEnterGame.setText("进入游戏(" + changeTime + "s)");
                }

                @Override
                public void onFinish() {
                    // onFinish repeats the 0s label and then performs the same login as a button
                    // click.
                    tvEnterGame.setText("进入游戏(0s)");
                    enterGame();
                }
            };
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending tick or onFinish from touching views or starting a login
        // after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
