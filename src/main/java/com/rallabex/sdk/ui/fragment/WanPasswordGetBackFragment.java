/*
 * Drives the password-recovery screen. The user enters a phone number, requests an SMS code, types
 * a new password and submits the reset. It reuses the account-login layout, turning its account
 * field into a numeric phone field and showing the code row. A caller sets the type before the
 * screen is used, and that value together with isReset decides which login screen backToLogin
 * returns to. A successful code request starts a sixty-second countdown that disables the code
 * button. A successful reset records the username and phone with the new password in account
 * history, then navigates back.
 */
package com.rallabex.sdk.ui.fragment;

import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;

public class WanPasswordGetBackFragment extends WanBaseFragment implements View.OnClickListener {

    /**
     * Passed to setType by the account-login flow; any other value, including null, sends the back
     * button to the phone login screens.
     */
    public static final String TYPE_ACCOUNT = "TYPE_ACCOUNT";
    public static final String TYPE_PHONE = "TYPE_PHONE";
    private TextView tvResetPassword,tvGetVerificationCode;
    private TextView tvBackToLogin, tvQQInfo;
    private EditText editPhone, editPassword, editVerificationCode;
    /**
     * Set through setType before the screen is used and read only in backToLogin.
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Set only after a reset whose response carried a username, so the next return to login uses
     * the update-and-back variants instead of the plain show calls; cleared on that return so a
     * later back press shows the plain screen again.
     */
    private boolean isReset = false;

    @Override
    public String setLayoutName() {
        return "wan_fragment_account_login";
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_password_get_back"));
        //设置logo
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        //手机输入框
        LinearLayout layoutPhone = (LinearLayout) getViewByName("wan_view_account_input");
        ImageView imgPhone = layoutPhone.findViewById(getViewId("wan_img_edit_left"));
        imgPhone.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));

        editPhone = layoutPhone.findViewById(getViewId("wan_edit_common"));
        editPhone.setHint(getResString("wan_str_hint_input_phone_number"));
        // Numeric input only, because this shared account field now holds a phone number.
        editPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);

        //底部左边提示
        TextView tvAccountLeft = (TextView) getViewByName("wan_tv_account_left_tips");
        tvAccountLeft.setText("若账号未绑定手机，请联系客服");
        tvAccountLeft.setTextColor(getResources().getColor(ResourceUtil.getResCol("wan_color_origin")));

        //密码输入框
        LinearLayout layoutPassword = (LinearLayout) getViewByName("wan_view_password_input");
        ImageView imgPassword = layoutPassword.findViewById(getViewId("wan_img_edit_left"));
        imgPassword.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword = layoutPassword.findViewById(getViewId("wan_edit_common"));
        editPassword.setHint("请输入新密码");

        //验证码输入框
        LinearLayout layoutCode = (LinearLayout) getViewByName("wan_view_verification_code_input");
        // Forces the verification-code row visible, since this screen cannot submit a reset
        // without a code.
        layoutCode.setVisibility(View.VISIBLE);
        ImageView imgCode = layoutCode.findViewById(getViewId("wan_img_edit_left"));
        imgCode.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_key"));
        editVerificationCode = layoutCode.findViewById(getViewId("wan_edit_common"));
        editVerificationCode.setHint(getResString("wan_str_hint_input_verification_code"));
        tvGetVerificationCode = (TextView) getViewByName("wan_tv_get_verification_code");
        tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));

        //中部按钮（重置密码）
        tvResetPassword = (TextView) getViewByName("wan_tv_theme_big_btn");
        tvResetPassword.setText(getResString("wan_str_password_reset"));
        //底部按钮（返回登录、客服QQ）
        tvBackToLogin = (TextView) getViewByName("wan_tv_common_btn_left");
        tvBackToLogin.setText(getResString("wan_str_return_login"));
        CommonUtils.setTextViewDrawableLeft(tvBackToLogin,
                ResourceUtil.getResDraw("wan_icon_small_back"));

        tvQQInfo = (TextView) getViewByName("wan_tv_common_btn_right");
        tvQQInfo.setTextColor(getResources().getColor(ResourceUtil.getResCol("wan_color_blue")));
        // The support number comes from the init parameters; openServiceQQ reads it again at click
        // time rather than reusing this label text.
        String platform_service_qq = InitImpl.getInstance().getInitParam().getPlatform_service_qq();
        tvQQInfo.setText("客服QQ:" + platform_service_qq);
        CommonUtils.setTextViewDrawableLeft(tvQQInfo,
                ResourceUtil.getResDraw("wan_icon_small_qq"));

        //注册点击事件
        tvGetVerificationCode.setOnClickListener(this);
        tvResetPassword.setOnClickListener(this);
        tvBackToLogin.setOnClickListener(this);
        tvQQInfo.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Views are matched by id; each of the four listeners set in initView lands in exactly one
        // branch.
        if (view.getId() == tvResetPassword.getId()) {//提交之后重置密码
            resetPassword();

        } else if (view.getId() == tvGetVerificationCode.getId()) {
            getVerificationCode();

        } else if (view.getId() == tvQQInfo.getId()) {//打开QQ
            openServiceQQ();

        } else if (view.getId() == tvBackToLogin.getId()) {//返回登录
            backToLogin();
        }
    }

    /**
     * 返回登录
     */
    private void backToLogin() {
        // Four outcomes: account or phone login, each either refreshed after a reset or simply
        // shown. A null type falls through to the phone branch.
        if(TYPE_ACCOUNT.equals(type)){
            if (isReset){
                LoginViewManager.getInstance().updateAndBackAccountLogin();
                isReset = false;
            }else {
                LoginViewManager.getInstance().showAccountLogin(false);
            }
        }else {
            if (isReset){
                LoginViewManager.getInstance().updateAndBackPhoneLogin();
                isReset = false;
            }else {
                LoginViewManager.getInstance().showPhoneLogin();
            }
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // All three fields are sent exactly as typed, including empty strings; phone and password
        // are final because the success callback stores them.
        final String phone = editPhone.getText().toString();
        final String password = editPassword.getText().toString();
        String code = editVerificationCode.getText().toString();
        WanRequestHelper.resetPassWord(getActivity(), phone, code, password, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("重置密码...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String data) {
                // Histories are updated only when the response names a username; otherwise the
                // toast and navigation still happen but isReset stays false.
                String username = JsonUtils.getStringValue(data, "username");
                if(!TextUtils.isEmpty(username)){
                    // The account type is looked up under ACCOUNT_TYPE_VISITOR plus the username
                    // and defaults to "0", so the saved entries keep the type already recorded for
                    // that user.
                    String accountType = (String) SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + username, "0");
                    HistoryAccountImpl.getInstance().addNewAccount(username, password, accountType);
                    HistoryAccountImpl.getInstance().addNewPhone(phone, password, accountType);
                    isReset = true;
                }
                ToastUtil.showShort("密码重置成功，请重新登录！");
                // Runs after isReset is set, so the update-and-back path is taken for a reset that
                // saved credentials.
                backToLogin();
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    /**
     * 官方客服QQ
     */
    private void openServiceQQ() {
        String platform_service_qq = InitImpl.getInstance().getInitParam().getPlatform_service_qq();
        CommonUtils.openQQ(getActivity(),platform_service_qq);
    }

    /**
     * 获取验证码
     **/
    private void getVerificationCode(){
        String phone = editPhone.getText().toString();
        WanRequestHelper.getPhoneCodeToResetPassWord(getActivity(), phone, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("获取验证码...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String data) {
                ToastUtil.showShort("验证码发送成功，请注意查收！");
                // The countdown starts only after the server accepts the request; a failed request
                // leaves the button enabled for another try.
                setTimer();
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    /**
     * 设置一分钟倒计时
     */
    private final long TOTAL_TIME = 60*1000;//计时器总时间（1分钟）
    private final long CHANGE_TIME = 1000;//时间间隔（1秒）
    /**
     * Created on the first successful code request and reused afterwards; cleared in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private void setTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(TOTAL_TIME, CHANGE_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //millisUntilFinished为剩余时间
                    long second = Math.round((millisUntilFinished / 1000.0)) - 1;
                    // Remaining time is rounded to whole seconds and reduced by one, so a tick
                    // with 59998 ms left shows 59s and one with 1002 ms left shows 0s.
                    tvGetVerificationCode.setText("重新发送(" + second + "s)");
                    // The button stays disabled and grey until onFinish restores its text, enabled
                    // state and background.
                    tvGetVerificationCode.setEnabled(false);
                    tvGetVerificationCode.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_corners_gray"));
                }

                @Override
                public void onFinish() {
                    tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));
                    tvGetVerificationCode.setEnabled(true);
                    tvGetVerificationCode.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_gradient"));
                }
            };
        }
        // Cancelling before starting restarts the full sixty seconds if another code is sent while
        // a countdown is running.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from touching views of a destroyed fragment; nulling lets setTimer
        // build a fresh timer if it runs again.
        if (countDownTimer != null) {//销毁时取消倒计时
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
