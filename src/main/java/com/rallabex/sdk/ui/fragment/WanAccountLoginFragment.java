/*
 * Shows the account-and-password login screen. initView binds two input rows, the action links and
 * an optional return link, then initData prefills the first history account and its stored
 * password. Clicks go through onClick to a password-visibility toggle, a drop-down of history
 * accounts, or LoginViewManager screen switches, while the enter button sends the typed
 * credentials through WanRequestHelper.loginByAccount. On success the account, password and a
 * visitor flag go to HistoryAccountImpl and the raw response JSON goes to LoginImpl. While the
 * drop-down is open, the account field carries a coloured type label, which setEditAccountType
 * adds on open and strips on dismiss.
 */
package com.rallabex.sdk.ui.fragment;

import android.graphics.Color;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.AccountPopView;

import java.util.List;

/**
 * 账号登录
 */
public class WanAccountLoginFragment extends WanBaseFragment implements View.OnClickListener {
    private EditText editAccount, editPassword;
    private ImageView imgAccountRight,imgPasswordRight;
    /**
     * Current state of the password toggle. It starts false to match the masked input type set in
     * initView and flips on each click of the eye icon.
     */
    private boolean passwordVisible = false;
    private TextView tvForgetPassword,tvEnterGame,tvRegisterQuickly,tvLoginByPhone,tvBackToVisitor;
    /**
     * Drop-down of history accounts, built on the first arrow click and reused on later clicks.
     */
    private AccountPopView accountPopView;
    private boolean isBackVisitor = false;

    /**
     * Must be called before the view is created, because initView reads this flag only once to
     * decide whether the return link is shown.
     */
    public void setBackVisitor(boolean backVisitor) {
        isBackVisitor = backVisitor;
    }

    @Override
    public String setLayoutName() {
        return "wan_fragment_account_login";
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_login_by_account"));
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        // Both input rows are built from the same child ids, so each child is looked up inside its
        // own row container rather than through getViewByName on the whole root.
        LinearLayout viewInputAccount = getViewByName("wan_view_account_input");
        ImageView imgAccountLeft = viewInputAccount.findViewById(getViewId("wan_img_edit_left"));
        editAccount = viewInputAccount.findViewById(getViewId("wan_edit_common"));
        imgAccountRight = viewInputAccount.findViewById(getViewId("wan_img_edit_right"));
        imgAccountLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editAccount.setHint(getResString("wan_str_hint_input_account"));
        imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));
        tvRegisterQuickly = getViewByName("wan_tv_common_btn_left");

        LinearLayout viewInputPassword = getViewByName("wan_view_password_input");
        ImageView imgPasswordLeft = viewInputPassword.findViewById(getViewId("wan_img_edit_left"));
        editPassword = viewInputPassword.findViewById(getViewId("wan_edit_common"));
        imgPasswordRight = viewInputPassword.findViewById(getViewId("wan_img_edit_right"));
        imgPasswordLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword.setHint(getResString("wan_str_hint_input_password"));
        // The field starts masked; setPasswordVisible switches between this type and the
        // visible-password variant.
        editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));

        tvForgetPassword = getViewByName("wan_tv_account_forget_password");
        tvEnterGame = getViewByName("wan_tv_theme_big_btn");
        tvRegisterQuickly = getViewByName("wan_tv_common_btn_left");
        tvLoginByPhone = getViewByName("wan_tv_common_btn_right");

        tvForgetPassword.setText(getResString("wan_str_forget_password_or_account"));
        tvEnterGame.setText(getResString("wan_str_inter_game"));
        tvRegisterQuickly.setText(getResString("wan_str_register_quickly"));
        tvLoginByPhone.setText(getResString("wan_str_login_by_phone"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByPhone, ResourceUtil.getResDraw("wan_icon_small_phone"));

        tvBackToVisitor = getViewByName("wan_tv_right");
        // The return link is made visible and given its text and icon only when the fragment was
        // opened with setBackVisitor(true).
        if(isBackVisitor){
            tvBackToVisitor.setVisibility(View.VISIBLE);
            tvBackToVisitor.setText(getResString("wan_str_return"));
            CommonUtils.setTextViewDrawableLeft(tvBackToVisitor, ResourceUtil.getResDraw("wan_icon_small_back"));
        }

        tvForgetPassword.setOnClickListener(this);//忘记密码
        tvEnterGame.setOnClickListener(this);//进入游戏
        tvRegisterQuickly.setOnClickListener(this);//快速注册
        tvLoginByPhone.setOnClickListener(this);//手机登录
        imgPasswordRight.setOnClickListener(this);
        imgAccountRight.setOnClickListener(this);
        tvBackToVisitor.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getHistoryAccount();
    }

    /**
     * Prefills the form from the first entry of the history list. A null or empty list leaves both
     * fields unchanged.
     */
    private void getHistoryAccount() {
        List<String> accountList = HistoryAccountImpl.getInstance().getAccountList();
        if(accountList == null || accountList.size() == 0){
            return;
        }
        LogUtil.i("HistoryAccount" +accountList.get(0));
        setAccount(accountList.get(0));
    }

    /**
     * 初始化显示账号和密码
     *
     * @param account
     */
    private void setAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // Placing the cursor at the end means further typing appends to the prefilled name.
        editAccount.setText(account);
        editAccount.setSelection(account.length());
        // The saved password is looked up under the account name itself, with an empty string when
        // nothing was saved. Choosing an account without a saved password therefore clears the
        // password field.
        String password = (String) SpUtil.get(account, "");
        editPassword.setText(password);
        if (!TextUtils.isEmpty(password)) {
            editPassword.setSelection(password.length());
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing the clicked view with the stored references. A view that matches
        // none of them falls through without any action.
        if (view == imgPasswordRight) {
            //密码可见与隐藏
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordVisible);
        } else if (view == imgAccountRight) {
            showAccountList();
        } else if (view == tvEnterGame) {
            enterGame();
        } else if (view == tvForgetPassword) {
            forgetPassword();
        } else if (view == tvLoginByPhone) {
            phoneLogin();
        } else if (view == tvRegisterQuickly) {
            quickRegister();
        }else if(view == tvBackToVisitor){
            LoginViewManager.getInstance().showVisitorLogin();
        }
    }

    private void quickRegister() {
        LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_ACCOUNT);
    }

    /**
     * 进游戏按钮
     */
    private void enterGame() {
        // Both values are captured as final so the callback stores exactly what was sent, even if
        // the fields change while the request runs.
        final String account = editAccount.getText().toString();
        final String password = editPassword.getText().toString();
        // The loading dialog follows the request lifecycle: it is shown in onHttpStart and
        // dismissed in onHttpEnd. Errors appear only as a toast, and the form keeps its contents.
        WanRequestHelper.loginByAccount(getActivity(), account, password, new HttpCallback() {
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
                loginSucc(account, password, json);
            }

            @Override
            public void onHttpError(String errMsg) {
                ToastUtil.showShort(errMsg);
            }
        });
    }

    /**
     * Records the login in the history before handing the raw response to LoginImpl. Only a
     * visitor_account value of exactly "1" is stored with flag "1"; any other value, including an
     * absent one, is stored with "0".
     */
    private void loginSucc(String account, String password, String json) {
        LoginParam param = JsonUtils.jsonToClass(json,LoginParam.class);
        if("1".equals(param.getVisitor_account())){
            HistoryAccountImpl.getInstance().addNewAccount(account,password,"1");
        }else {
            HistoryAccountImpl.getInstance().addNewAccount(account,password,"0");
        }
        LoginImpl.getInstance().wanLoginSuccess(json);
    }

    /**
     * 手机登录
     */
    private void phoneLogin() {
        LoginViewManager.getInstance().showPhoneLogin();
    }

    /**
     * 忘记密码
     */
    private void forgetPassword() {
        LoginViewManager.getInstance().showPasswordFindBack(WanPasswordGetBackFragment.TYPE_ACCOUNT);
    }

    /**
     * 设置密码可见与隐藏
     *
     * @param visible
     */
    private void setPasswordVisible(boolean visible) {
        // The transformation method and the input type are switched together, so the keyboard
        // variant matches what the field displays.
        if (visible) {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_visible"));
            editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
        } else {
            imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_password_invisible"));
            editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        }
        // Moves the cursor back to the end of the text after the field has been reconfigured.
        editPassword.setSelection(editPassword.getText().toString().length());
    }

    /**
     * 显示账户列表
     */
    private void showAccountList() {
        // The list is read on every call to decide whether anything is shown, but it is handed to
        // the popup only when the popup is first created.
        List<String> accountList = HistoryAccountImpl.getInstance().getAccountList();
        if (accountPopView == null) {
            // The width copies the account field's width at the moment of the first open; the
            // height is a fixed 300.
            int popHeight = 300;
            accountPopView = new AccountPopView(getActivity());
            accountPopView.setWidth(editAccount.getWidth());
            accountPopView.setHeight(popHeight);
            accountPopView.setData(accountList);
            accountPopView.setOnItemClickListener(new AccountPopView.OnItemClickListener() {
                @Override
                public void onItemClick(String account) {
                    // Empty entries are ignored, so selecting a blank item cannot clear the form.
                    if (TextUtils.isEmpty(account)) {
                        return;
                    }
                    setAccount(account);
                }
            });
            // Dismissal restores the down arrow and strips the type label, undoing what the open
            // branch below added.
            accountPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_bottom"));
                    setEditAccountType(false);
                }
            });
        }
        // With no history accounts the popup is not shown, and the field keeps its plain text with
        // the down arrow.
        if(accountList!= null && accountList.size() > 0){
            accountPopView.showAsDropDown(editAccount);
            setEditAccountType(true);
            imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_top"));
        }
    }

    /**
     * Adds or removes a two-character type label plus a space in front of the account text. For
     * example, "游客 abc" is first cut to "abc" by substring(3). With isAddStr false, that plain
     * name is written back; with true, the label is rebuilt from the stored type of "abc".
     * Stripping first keeps the label from being doubled when the method runs twice in a row.
     */
    private void setEditAccountType(boolean isAddStr) {
        String account = editAccount.getText().toString().trim();
        if(account.startsWith("用户 ") || account.startsWith("游客 ")){
            account = account.substring(3,account.length());
        }
        if(!isAddStr){
            editAccount.setText(account);
            return;
        }
        String typeString ;
        int color ;
        // A missing type entry defaults to "0", which selects the first label; every other stored
        // value selects the second.
        if("0".equals(SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + account,"0"))){
            typeString = "用户 ";
            color = Color.parseColor("#DB5138");
        }else {
            typeString = "游客 ";
            color = Color.parseColor("#F4AE2C");
        }
        SpannableString spannableString = new SpannableString(typeString + account);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // Only the first two characters, the label itself, take the colour. The space and the
        // account name keep the field's default text colour.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        editAccount.setText(spannableString);
    }

}
