/*
 * Logs a player in with a phone number and a one-time code, reusing the account login layout with
 * the password row hidden and a code row shown. Getting a code sends the number to the server and,
 * on success, starts a 60-second countdown that disables the code button. Enter game applies the
 * same agreement check as quick register, then sends the number and code to log in. On success the
 * phone is stored in history without a password and the login success handler runs. Other buttons
 * hand off to other pages through LoginViewManager, and onDestroy stops the countdown.
 */
package com.rallabex.sdk.ui.fragment;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.dialog.AgreementDialog;
import com.rallabex.sdk.ui.dialog.WebDialog;

public class WanVerificationCodeLoginFragment extends WanBaseFragment implements View.OnClickListener {

    private TextView tvLoginByPassWord;
    private TextView tvGetVerificationCode;
    private EditText editPhone;
    private EditText editVerificationCode;
    private TextView tvEnterGame;
    private TextView tvLoginByAccount;
    private TextView tvRegisterQuickly;
    //用户协议
    private ImageView imgAgreementAccept;
    private TextView tvAgreement;
    /**
     * Starts true; only register reads it, and either the checkbox or the forced agreement dialog
     * changes it.
     */
    private boolean agreementAccept = true;

    private WebDialog agreementDialog;//用户协议

    @Override
    public String setLayoutName() {
        return "wan_fragment_account_login";
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_login_by_phone"));
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        LinearLayout viewAccount = (LinearLayout) getViewByName("wan_view_account_input");
        ImageView imgAccountLeft = viewAccount.findViewById(getViewId("wan_img_edit_left"));
        imgAccountLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editPhone = viewAccount.findViewById(getViewId("wan_edit_common"));
        editPhone.setHint(getResString("wan_str_hint_input_phone_number"));
        // Shows a done action on the keyboard for the phone field instead of a move to the next
        // field.
        editPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The shared layout also holds a password row; hiding it and showing the code row turns
        // the layout into the phone code form.
        getViewByName("wan_view_password_input").setVisibility(View.GONE);
        LinearLayout viewVerificationCode = (LinearLayout) getViewByName("wan_view_verification_code_input");
        viewVerificationCode.setVisibility(View.VISIBLE);
        ImageView imgVerificationCodeLeft = viewVerificationCode.findViewById(getViewId("wan_img_edit_left"));
        imgVerificationCodeLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_key"));
        editVerificationCode = viewVerificationCode.findViewById(getViewId("wan_edit_common"));
        editVerificationCode.setHint(getResString("wan_str_hint_input_verification_code"));

        tvLoginByPassWord = (TextView) getViewByName("wan_tv_account_left_tips");
        tvLoginByPassWord.setText(getResString("wan_str_login_by_phone_password"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByPassWord, ResourceUtil.getResDraw("wan_icon_small_lock"));
        tvGetVerificationCode = (TextView) getViewByName("wan_tv_get_verification_code");
        tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));
        tvEnterGame = (TextView) getViewByName("wan_tv_theme_big_btn");
        tvEnterGame.setText(getResString("wan_str_inter_game"));
        tvRegisterQuickly = (TextView) getViewByName("wan_tv_common_btn_left");
        tvRegisterQuickly.setText(getResString("wan_str_register_quickly"));
        tvLoginByAccount = (TextView) getViewByName("wan_tv_common_btn_right");
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount, ResourceUtil.getResDraw("wan_icon_small_account"));

        LinearLayout agreementView = (LinearLayout) getViewByName("wan_ly_agreement_common");
        // Unlike quick register, the checkbox row stays visible here even when force_read is "1".
        agreementView.setVisibility(View.VISIBLE);
        imgAgreementAccept = (ImageView) getViewByName("wan_tv_agreement_accept");
        tvAgreement = (TextView) getViewByName("wan_tv_agreement_user");
        tvGetVerificationCode.setOnClickListener(this);
        tvEnterGame.setOnClickListener(this);
        tvRegisterQuickly.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);
        imgAgreementAccept.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvLoginByPassWord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgAgreementAccept) {
            agreementAccept = !agreementAccept;
            setAgreementAccept(agreementAccept);
        } else if (v == tvAgreement) {
            showAgreementDetail();
        } else if (v == tvEnterGame) {
            enterGame();
        } else if (v == tvGetVerificationCode) {
            getVerificationCode();
        } else if (v == tvLoginByAccount) {
            accountLogin();
        } else if (v == tvLoginByPassWord) {
            phonePasswordLogin();
        } else if (v == tvRegisterQuickly) {
            quickRegister();
        }
    }


    //注册
    private void quickRegister() {
        // Passing TYPE_PHONE_CODE lets the quick register page's back button return to this page.
        LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_PHONE_CODE);
    }

    //进入游戏
    private void enterGame() {
        // With forced reading, OK or cancel in the dialog sets the flag and then calls register,
        // which stops on a false flag; otherwise the checkbox state is used.
        if (InitImpl.getInstance().getInitParam().getForce_read().equals("1")) {
            String agreementUrl = InitImpl.getInstance().getInitParam().agreement_url;
            AgreementDialog.getInstance(activity, agreementUrl, new DialogClickCallBack() {
                @Override
                public void onOk() {
                    agreementAccept = true;
                    register();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    agreementAccept = false;
                    register();
                }
            });
        } else {
            register();
        }
    }

    /**
     * Logs in with the phone and code despite its name; the agreement flag is the only check
     * before the request.
     */
    private void register() {
        if (!agreementAccept) {
            ToastUtil.showShort("未同意用户协议");
            return;
        }
        String phone = editPhone.getText().toString();
        String code = editVerificationCode.getText().toString();
        WanRequestHelper.loginByPhoneCode(getActivity(), phone, code, new HttpCallback() {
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
                // Saved with an empty password, because this login uses a code rather than a
                // password.
                HistoryAccountImpl.getInstance().addNewPhone(phone, "", "0");

                LoginImpl.getInstance().wanLoginSuccess(json);
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    //账号登录
    private void accountLogin() {
        LoginViewManager.getInstance().showAccountLogin(false);
    }

    //手机密码登录
    private void phonePasswordLogin() {
        LoginViewManager.getInstance().showPhoneLogin();
    }

    //设置用户协议同意状态
    private void setAgreementAccept(boolean agreementAccept) {
        int icon;
        if (agreementAccept) {
            icon = ResourceUtil.getResMipmap("wan_icon_pick");
        } else {
            icon = ResourceUtil.getResMipmap("wan_icon_unpick");
        }
        imgAgreementAccept.setBackgroundResource(icon);
    }

    //显示用户协议详情
    private void showAgreementDetail() {
        if (agreementDialog == null) {
            agreementDialog = WebDialog.getFullScreenDialog(getActivity(),
                    InitImpl.getInstance().getInitParam().agreement_url, "用户协议");
        } else {
            agreementDialog.show();
        }
    }


    @Override
    public void initData() {

    }

    private void getVerificationCode() {
        String phone = editPhone.getText().toString();
        // The number is sent as typed. The countdown starts only after the server reports success,
        // so a failed request leaves the button usable.
        WanRequestHelper.getPhoneCodeToLogin(getActivity(), phone, new HttpCallback() {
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
            public void onHttpSuccess(String msg) {
                ToastUtil.showShort("验证码发送成功，请注意查收！");
                setTimer();
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    /**
     * Created on the first successful send and released in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * The countdown lasts 60 seconds and ticks once per second.
     */
    private final long TOTAL_TIME = 60 * 1000;
    private final long CHANGE_TIME = 1000;

    private void setTimer() {
        // Reuses the single timer; cancel before start restarts it from the full 60 seconds
        // instead of running two countdowns at once.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(TOTAL_TIME, CHANGE_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds the remaining milliseconds to whole seconds and subtracts one. For
                    // example, 59,600 ms rounds to 60 and shows 59s, and 1,200 ms rounds to 1 and
                    // shows 0s.
                    long time = Math.round(millisUntilFinished / 1000.0) - 1;
                    tvGetVerificationCode.setText("重新发送(" + time + "s)");
                    // The button is disabled on every tick, so no new request can start until
                    // onFinish enables it again.
                    tvGetVerificationCode.setEnabled(false);
                    tvGetVerificationCode.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_corners_gray"));
                }

                @Override
                public void onFinish() {
                    // Restores the original label, the enabled state and the normal gradient
                    // background.
                    tvGetVerificationCode.setText(getResString("wan_str_get_verification_code"));
                    tvGetVerificationCode.setEnabled(true);
                    tvGetVerificationCode.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_gradient"));
                }
            };
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing the timer stops further ticks from touching the views of a
        // destroyed fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
