/*
 * Shows the quick-register screen: when the page loads it asks the server for a generated username
 * and password, decrypts the password and fills both fields, so the player can register in one tap
 * or edit the values first. Tapping enter game goes through the agreement check and then the
 * register request. On success the account is saved to history, the screen is captured to the
 * gallery and the login success handler runs. The type given to setType before the page is used
 * decides which login page the back button returns to.
 */
package com.rallabex.sdk.ui.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.manager.LoginViewManager;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.FileUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.dialog.AgreementDialog;
import com.rallabex.sdk.ui.dialog.WebDialog;

public class WanQuickRegisterFragment extends WanBaseFragment implements TextWatcher, View.OnClickListener {

    /**
     * Origin markers passed to setType by the page that opened this one; backToLogin maps each to
     * its page, and TYPE_PHONE_CODE, like null or any unknown value, falls to the final else
     * branch for phone code login.
     */
    public static final String TYPE_ACCOUNT = "TYPE_ACCOUNT";
    public static final String TYPE_VISITOR = "TYPE_VISITOR";
    public static final String TYPE_PHONE = "TYPE_PHONE";
    public static final String TYPE_PHONE_CODE = "TYPE_PHONE_CODE";

    private TextView tvBack;
    private EditText editAccount;
    private EditText editPassword;
    private ImageView imgAccountRight;
    private ImageView imgPasswordRight;
    private TextView tvEnterGame;
    private TextView tvVisitorLogin;
    private TextView tvLoginByAccount;
    private TextView tvTips;
    //用户协议
    private ImageView imgAgreementAccept;
    private TextView tvAgreement;
    /**
     * Starts true, so registration goes ahead unless the player unticks the checkbox or cancels
     * the forced agreement dialog; register reads it as its only gate.
     */
    private boolean agreementAccept = true;
    /**
     * Stays null until setType is called, and backToLogin then treats it like the phone code case.
     */
    private String type;

    /**
     * Cached so repeated taps on the agreement link reuse one dialog instead of building a new one
     * each time.
     */
    private WebDialog agreementDialog;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String setLayoutName() {
        return "wan_fragment_account_login";
    }

    @Override
    public void initView() {
        setTitle(getResString("wan_str_register_quickly"));
        setImgLogo(ShowCompanyInfoUtils.getSdkLogoId());
        // The account and password rows share the same inner view ids, so each inner view is
        // looked up inside its own row container rather than in the whole layout.
        LinearLayout viewAccount = (LinearLayout) getViewByName("wan_view_account_input");
        ImageView imgAccountLeft = viewAccount.findViewById(getViewId("wan_img_edit_left"));
        editAccount = viewAccount.findViewById(getViewId("wan_edit_common"));
        imgAccountRight = viewAccount.findViewById(getViewId("wan_img_edit_right"));
        imgAccountLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_account"));
        editAccount.setHint(getResString("wan_str_hint_input_account"));
        imgAccountRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_delete"));
        LinearLayout viewPassword = (LinearLayout) getViewByName("wan_view_password_input");
        ImageView imgPasswordLeft = viewPassword.findViewById(getViewId("wan_img_edit_left"));
        editPassword = viewPassword.findViewById(getViewId("wan_edit_common"));
        imgPasswordRight = viewPassword.findViewById(getViewId("wan_img_edit_right"));
        imgPasswordLeft.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_lock"));
        editPassword.setHint(getResString("wan_str_hint_input_password"));
        imgPasswordRight.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_delete"));
        tvTips = (TextView) getViewByName("wan_tv_account_left_tips");
        tvEnterGame = (TextView) getViewByName("wan_tv_theme_big_btn");
        tvVisitorLogin = (TextView) getViewByName("wan_tv_common_btn_left");
        tvLoginByAccount = (TextView) getViewByName("wan_tv_common_btn_right");
        tvLoginByAccount.setText(getResString("wan_str_login_by_account"));
        CommonUtils.setTextViewDrawableLeft(tvLoginByAccount, ResourceUtil.getResDraw("wan_icon_small_account"));
        tvBack = (TextView) getViewByName("wan_tv_right");
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setText(getResString("wan_str_return"));
        CommonUtils.setTextViewDrawableLeft(tvBack, ResourceUtil.getResDraw("wan_icon_small_back"));

        tvTips.setText(getResString("wan_str_allow_change_password_and_account"));
        tvTips.setTextColor(getResources().getColor(ResourceUtil.getResCol("wan_color_origin")));
        tvEnterGame.setText(getResString("wan_str_inter_game"));
        tvVisitorLogin.setText(getResString("wan_str_visitor_login"));
        LinearLayout agreementView = (LinearLayout) getViewByName("wan_ly_agreement_common");
        imgAgreementAccept = (ImageView) getViewByName("wan_tv_agreement_accept");
        tvAgreement = (TextView) getViewByName("wan_tv_agreement_user");
        // When force_read is "1" the checkbox row is hidden, and INVISIBLE keeps its space in the
        // layout. Acceptance is then decided by the dialog in enterGame instead.
        if (InitImpl.getInstance().getInitParam().getForce_read().equals("1")) {
            agreementView.setVisibility(View.INVISIBLE);
        } else {
            agreementView.setVisibility(View.VISIBLE);
        }
        tvEnterGame.setOnClickListener(this);
        tvVisitorLogin.setOnClickListener(this);
        imgPasswordRight.setOnClickListener(this);
        imgAccountRight.setOnClickListener(this);
        imgAgreementAccept.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvLoginByAccount.setOnClickListener(this);
        // One watcher serves both fields; afterTextChanged rereads both, so an edit to either
        // field refreshes both delete icons.
        editAccount.addTextChangedListener(this);
        editPassword.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        // Runs when the page loads, so the suggested credentials arrive without a tap; filling the
        // fields in onHttpSuccess also fires afterTextChanged, which shows both delete icons.
        WanRequestHelper.fastRegister(getActivity(), new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading(null);
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String json) {
                String fastUsername = JsonUtils.getStringValue(json, "username");
                String fastPassword = JsonUtils.getStringValue(json, "password");
                // The server sends the password encrypted; DesTool decrypts it, so the field shows
                // the plain text and register later sends that plain text.
                String password = DesTool.decrypt(fastPassword);
                editAccount.setText(fastUsername);
                editPassword.setText(password);
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgAccountRight) {
            editAccount.setText("");
        } else if (v == imgPasswordRight) {
            editPassword.setText("");
        } else if (v == imgAgreementAccept) {
            // Flips the stored flag first and then redraws the icon from it, so the icon matches
            // what register will check.
            agreementAccept = !agreementAccept;
            setAgreementAccept(agreementAccept);
        } else if (v == tvAgreement) {
            showAgreementDetail();
        } else if (v == tvEnterGame) {
            enterGame();
        } else if (v == tvVisitorLogin) {
            // Starts visitor login straight from this page, without going back to the visitor
            // page.
            VisitorImpl.getInstance().visitorLogin(activity);
        } else if (v == tvBack) {
            backToLogin();
        } else if (v == tvLoginByAccount) {
            LoginViewManager.getInstance().showAccountLogin(false);
        }
    }

    private void backToLogin() {
        // Example: opened from the visitor page with TYPE_VISITOR, back shows visitor login;
        // opened from the phone code page with TYPE_PHONE_CODE, it reaches the else branch and
        // shows phone code login.
        if (TYPE_ACCOUNT.equals(type)) {
            LoginViewManager.getInstance().showAccountLogin(false);
        } else if (TYPE_VISITOR.equals(type)) {
            LoginViewManager.getInstance().showVisitorLogin();
        } else if (TYPE_PHONE.equals(type)) {
            LoginViewManager.getInstance().showPhoneLogin();
        } else {
            LoginViewManager.getInstance().showPhoneCodeLogin();
        }

    }

    //进入游戏
    private void enterGame() {
        // With forced reading, both dialog buttons lead to register: OK sets the flag true and
        // registers, while cancel sets it false so register stops at its toast. Without forced
        // reading the current checkbox state decides.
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

    private void register() {
        // The agreement flag is the only gate before the request; the fields are sent as typed,
        // empty or not.
        if (!agreementAccept) {
            ToastUtil.showShort("未同意用户协议");
            return;
        }
        // Read once here; the callback stores these same values in history, even if the fields
        // change while the request runs.
        String account = editAccount.getText().toString();
        String password = editPassword.getText().toString();
        WanRequestHelper.register(getActivity(), account, password, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("正在注册...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String json) {
                // Order matters: the account goes into history first, then the screen is captured
                // while it still shows the credentials, and only then does the login success
                // handler take over.
                HistoryAccountImpl.getInstance().addNewAccount(account, password, "0");
                screenshot();
                LoginImpl.getInstance().wanLoginSuccess(json);
            }

            @Override
            public void onHttpError(String msg) {
                ToastUtil.showShort(msg);
            }
        });
    }

    private void screenshot() {
        // Captures the current activity, so the username and password visible in the fields end up
        // in the saved image; the toast appears only when saveImage reports success.
        Bitmap bitmap = ScreenUtils.screenShot(getActivity(), false);
        if (FileUtils.saveImage(bitmap)) {
            ToastUtil.showShort("您的帐号信息已截图保存至手机相册！");
        }
    }

    //设置用户协议同意状态
    private void setAgreementAccept(boolean agreementAccept) {
        // Only changes the icon; the parameter shadows the field, so callers must update the field
        // themselves before calling.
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
        // The first tap only creates the dialog through getFullScreenDialog; later taps call show
        // on the cached instance.
        if (agreementDialog == null) {
            agreementDialog = WebDialog.getFullScreenDialog(getActivity(),
                    InitImpl.getInstance().getInitParam().agreement_url, "用户协议");
        } else {
            agreementDialog.show();
        }
    }


    @Override
    public void afterTextChanged(Editable editable) {
        String account = editAccount.getText().toString();
        String password = editPassword.getText().toString();
        // Each delete icon shows only while its own field has text. For example, clearing the
        // account hides the account icon and leaves the password icon as it was.
        imgAccountRight.setVisibility(account.length() > 0 ? View.VISIBLE : View.GONE);
        imgPasswordRight.setVisibility(password.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
