/*
 * Shows the visitor login page with three actions: start visitor login, open quick register, or
 * switch to account login, each handed from onClick to VisitorImpl or LoginViewManager.
 */
package com.rallabex.sdk.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;

public class WanVisitorLoginFragment extends WanBaseFragment implements View.OnClickListener {

    private TextView tvVisitorLogin;
    private TextView tvRegisterQuickly;
    private TextView tvLoginByAccount;
    /**
     * Passed to showAccountLogin, so the account page opens with true from here, while the other
     * login pages pass false.
     */
    private static final Boolean isVisitorJump = true;

    @Override
    public String setLayoutName() {
        return "wan_fragment_visitor_login";
    }

    @Override
    public void initView() {
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        tvVisitorLogin = (TextView) getViewByName("wan_layout_visitor");
        tvRegisterQuickly = (TextView) getViewByName("wan_tv_common_btn_left");
        tvLoginByAccount = (TextView) getViewByName("wan_tv_common_btn_right");
        tvLoginByAccount.setVisibility(View.VISIBLE);
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount, ResourceUtil.getResDraw("wan_icon_small_account"));
        tvVisitorLogin.setText(getResString("wan_str_visitor_login"));
        tvVisitorLogin.setOnClickListener(this);
        tvRegisterQuickly.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == tvVisitorLogin) {
            VisitorImpl.getInstance().visitorLogin(activity);
        } else if (v == tvRegisterQuickly) {//去快速注册页
            // TYPE_VISITOR tells the quick register page to return here when its back button is
            // tapped.
            LoginViewManager.getInstance().showQuickRegister(WanQuickRegisterFragment.TYPE_VISITOR);
        } else if (v == tvLoginByAccount) {//去账号登录页
            LoginViewManager.getInstance().showAccountLogin(isVisitorJump);
        }
    }

}
