/*
 * Drives the phone-and-password login screen on the shared account-login layout. initView wires
 * the phone and password rows, the link texts and the click handling. initData then fills the
 * fields from the first saved phone, whose password is read from shared preferences keyed by the
 * phone number. The arrow on the phone row opens a dropdown of saved phones, and choosing one
 * refills both fields the same way. Entering the game sends the typed phone and password, saves
 * them to phone history on success and hands the response to the login handler. The other links
 * switch to sibling login, registration and recovery screens through the login view manager.
 */
package com.rallabex.sdk.ui.fragment;

import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.AccountPopView;

import java.util.List;

public class WanPhoneLoginFragment extends WanBaseFragment implements View.OnClickListener {
    //手机号对应的输入框、按钮
    private ImageView imgPhoneRight;
    private EditText editPhone;
    //密码对应的输入框及其控件
    private ImageView imgPasswordRight;
    private EditText editPassword;
    //密码可见不可见标识
    private boolean passwordVisible = false;
    //手机验证码登录、找回密码
    private TextView tvLoginByVerificationCode, tvForgetPassword;
    //进入游戏、快速注册、账号登录
    private TextView tvEnterGame, tvRegisterQuickly, tvLoginByAccount;
    /**
     * Built lazily on the first dropdown open and reused for the fragment's lifetime.
     */
    private AccountPopView accountPopView;

    @Override
    public String setLayoutName() {
        return "wan_fragment_account_login";
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_login_by_phone"));
        //设置logo
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        //手机输入框
        LinearLayout layoutPhone = (LinearLayout) getViewByName("wan_view_account_input");
        ImageView imgPhone = layoutPhone.findViewById(getViewId("wan_img_edit_left"));
        editPhone = layoutPhone.findViewById(getViewId("wan_edit_common"));
        imgPhoneRight = layoutPhone.findViewById(getViewId("wan_img_edit_right"));
        imgPhone.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editPhone.setHint(getResString("wan_str_hint_input_phone_number"));
        imgPhoneRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));
        //密码输入框
        LinearLayout layoutPassword = (LinearLayout) getViewByName("wan_view_password_input");
        ImageView imgPasswordLeft = layoutPassword.findViewById(getViewId("wan_img_edit_left"));
        editPassword = layoutPassword.findViewById(getViewId("wan_edit_common"));
        imgPasswordRight = layoutPassword.findViewById(getViewId("wan_img_edit_right"));
        imgPasswordLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword.setHint(getResString("wan_str_hint_input_password"));
		// Starts masked, matching the invisible-eye icon set below and the initial false value of
		// passwordVisible.
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
        imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));
        //账号密码登录对应的按钮
        tvLoginByVerificationCode = (TextView) getViewByName("wan_tv_account_left_tips");
        tvForgetPassword = (TextView) getViewByName("wan_tv_account_forget_password");
        tvEnterGame = (TextView) getViewByName("wan_tv_theme_big_btn");
        tvRegisterQuickly = (TextView) getViewByName("wan_tv_common_btn_left");
        tvLoginByAccount = (TextView) getViewByName("wan_tv_common_btn_right");
        tvLoginByVerificationCode.setText(getResString("wan_str_login_by_verification_code"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByVerificationCode,
                ResourceUtil.getResDraw("wan_icon_small_phone"));
        tvForgetPassword.setText(getResString("wan_str_forget_password"));
        tvEnterGame.setText(getResString("wan_str_inter_game"));
        tvRegisterQuickly.setText(getResString("wan_str_register_quickly"));
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount,
                ResourceUtil.getResDraw("wan_icon_small_account"));

        //注册点击事件
        tvForgetPassword.setOnClickListener(this);
        tvEnterGame.setOnClickListener(this);
        tvRegisterQuickly.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);
        imgPasswordRight.setOnClickListener(this);
        imgPhoneRight.setOnClickListener(this);
        tvLoginByVerificationCode.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getHistoryAccount();
    }

    /**
     * 获取历史手机号
     */
    private void getHistoryAccount() {
        List<String> phoneList = HistoryAccountImpl.getInstance().getPhoneList();
        // A null or empty history leaves both fields blank.
        if (phoneList == null || phoneList.size() == 0) {
            return;
        }
        // Only the first saved phone is used to prefill.
        String phone = phoneList.get(0);
        setAccount(phone);
    }

    /**
     * 根据手机号设置账号及密码
     */
    private void setAccount(String phone) {
        // An empty phone returns early, so the fields keep whatever they held.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        editPhone.setText(phone);
        editPhone.setSelection(phone.length());
        // The password is read from shared preferences with the phone number itself as key and
        // defaults to an empty string, which clears the password field when nothing is saved.
        String password = (String) SpUtil.get(phone, "");
        editPassword.setText(password);
        // The cursor is moved to the end only when there is text to move past.
        if (!TextUtils.isEmpty(password)) {
            editPassword.setSelection(password.length());
        }
    }

    @Override
    public void onClick(View view) {
        // Matched by reference rather than id, because both right-hand icons are looked up with
        // the same resource id inside their own rows.
        if (view == imgPasswordRight) {
            // The flag flips first and the field and icon follow it, so each tap alternates
            // between shown and masked.
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordVisible);
        } else if (view == imgPhoneRight) {
            showAccountList();
        } else if (view == tvEnterGame) {

            enterGame();
        } else if (view == tvForgetPassword) {

            forgetPassword();
        } else if (view == tvLoginByAccount) {

            accountLogin();
        } else if (view == tvLoginByVerificationCode) {

            verificationCodeLogin();
        } else if (view == tvRegisterQuickly) {

            quickRegister();
        }
    }

    /**
     * 快速注册
     */
    private void quickRegister() {
        // Passes the registration screen's phone type constant, the counterpart of the type this
        // class sends to the recovery screen.
        LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_PHONE);
    }

    /**
     * 手机号密码登录
     */
    private void enterGame() {
        final String phone = editPhone.getText().toString();
        final String password = editPassword.getText().toString();
        // Both fields are sent as typed; phone and password are final because the success callback
        // records them.
        WanRequestHelper.loginByPhonePassword(getActivity(), phone, password, new HttpCallback() {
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
            public void onHttpSuccess(String data) {
                // Stores the phone and password with account type "0" before handing the raw
                // response to the login handler.
                HistoryAccountImpl.getInstance().addNewPhone(phone, password, "0");
                LoginImpl.getInstance().wanLoginSuccess(data);
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    /**
     * 账号登录
     */
    private void accountLogin() {
        LoginViewManager.getInstance().showAccountLogin(false);
    }

    /**
     * 手机验证码直接登录
     */
    private void verificationCodeLogin() {
        LoginViewManager.getInstance().showPhoneCodeLogin();
    }

    /**
     * 找回密码
     */
    private void forgetPassword() {
        // TYPE_PHONE makes the recovery screen's back button return to phone login rather than
        // account login.
        LoginViewManager.getInstance().showPasswordFindBack(WanPasswordGetBackFragment.TYPE_PHONE);
    }

    /**
     * 密码是否可见
     */
    private void setPasswordVisible(boolean bVisible) {
        if (bVisible) {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_visible"));
            // The transformation method and the input type are changed together, so the text is
            // shown or masked consistently.
            editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));
            editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_NUMBER_VARIATION_NORMAL);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        editPassword.setSelection(editPassword.getText().toString().length());
    }

    /**
     * 历史手机号下拉显示
     */
    private void showAccountList() {
        // Read on every open. The popup keeps the list read when it was first built, and later
        // reads only decide whether to show it.
        final List<String> phoneList = HistoryAccountImpl.getInstance().getPhoneList();
        if (accountPopView == null) {
            accountPopView = new AccountPopView(getActivity());
            // The width copies the password field as measured at first open; the height is a fixed
            // 300 pixels.
            accountPopView.setWidth(editPassword.getWidth());
            accountPopView.setHeight(300);
            accountPopView.setData(phoneList);
            accountPopView.setOnItemClickListener(new AccountPopView.OnItemClickListener() {
                @Override
                public void onItemClick(String phone) {
                    // Empty selections are ignored, so the fields are not cleared.
                    if (TextUtils.isEmpty(phone)) {
                        return;
                    }
                    setAccount(phone);
                }
            });

            accountPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the down arrow whenever the popup closes, however it was dismissed.
                    imgPhoneRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));
                }
            });
        }


        // With no saved phones the popup is not shown and the arrow keeps pointing down.
        if (phoneList != null && phoneList.size() > 0) {
            accountPopView.showAsDropDown(editPhone);
            imgPhoneRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_top"));
        }
    }
}
