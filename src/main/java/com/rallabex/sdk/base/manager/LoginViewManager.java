/*
 * Drives the login screen by swapping one Fragment at a time into a container of a bound
 * FragmentActivity. init binds the activity and container and drops fragments from any earlier
 * binding. release with the same activity unbinds it, and show does nothing while nothing is bound
 * or the activity is finishing. Each screen's Fragment is created on first use and then reused
 * until it is cleared. showFirstView picks the opening screen from the saved login, the local
 * history and, when both history lists are empty, an asynchronous server lookup.
 */
package com.rallabex.sdk.base.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.fragment.WanAccountLoginFragment;
import com.rallabex.sdk.ui.fragment.WanAutoLoginFragment;
import com.rallabex.sdk.ui.fragment.WanPasswordGetBackFragment;
import com.rallabex.sdk.ui.fragment.WanPhoneLoginFragment;
import com.rallabex.sdk.ui.fragment.WanQuickRegisterFragment;
import com.rallabex.sdk.ui.fragment.WanVerificationCodeLoginFragment;
import com.rallabex.sdk.ui.fragment.WanVisitorLoginFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面管理：在登录页的容器中一次显示一个登录相关的Fragment
 */
public class LoginViewManager {

    private static LoginViewManager instance;
    /**
     * Only one login activity is bound at a time; the fragment fields belong to that binding and
     * are cleared with it.
     */
    private FragmentActivity activity;
    private int containerId;

    private WanAccountLoginFragment accountLoginFragment;
    private WanPhoneLoginFragment phoneLoginFragment;
    private WanVerificationCodeLoginFragment phoneCodeLoginFragment;
    private WanQuickRegisterFragment quickRegisterFragment;
    private WanPasswordGetBackFragment passwordGetBackFragment;
    private WanVisitorLoginFragment visitorLoginFragment;
    private WanAutoLoginFragment autoLoginFragment;

    private LoginViewManager() {
    }

    public static LoginViewManager getInstance() {
        if (null == instance) {
            synchronized (LoginViewManager.class) {
                if (null == instance) {
                    instance = new LoginViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定登录页及其Fragment容器（LinearLayout）
     */
    public void init(FragmentActivity activity, int containerId) {
        // Clearing first ensures fragments created for a previous activity are not reused in the
        // new one.
        release();
        this.activity = activity;
        this.containerId = containerId;
    }

    /**
     * 登录页销毁时解绑
     */
    public void release(FragmentActivity activity) {
        // The identity check stops a late release call from an old activity from unbinding a newer
        // one that has already called init.
        if (this.activity == activity) {
            release();
        }
    }

    /**
     * containerId is left as is; the next init overwrites it.
     */
    private void release() {
        activity = null;
        accountLoginFragment = null;
        phoneLoginFragment = null;
        phoneCodeLoginFragment = null;
        quickRegisterFragment = null;
        passwordGetBackFragment = null;
        visitorLoginFragment = null;
        autoLoginFragment = null;
    }

    /**
     * 首个界面：有记住的登录则自动登录，否则按历史账号、历史手机号、本设备在后台的账号选择
     */
    public void showFirstView() {
        // Auto login needs both a non-empty saved token and a login type other than -1. Otherwise
        // account history is tried before phone history, and the server is asked only when both
        // lists are empty.
        if (!TextUtils.isEmpty(LoginImpl.getInstance().getUserToken()) && LoginImpl.getInstance().getLoginType() != -1) {
            showAutoLogin();
        } else if (!HistoryAccountImpl.getInstance().getAccountList().isEmpty()) {
            showAccountLogin(false);
        } else if (!HistoryAccountImpl.getInstance().getPhoneList().isEmpty()) {
            showPhoneLogin();
        } else {
            getHistoryAccount();
        }
    }

    private void getHistoryAccount() {
        // Captures the activity bound now, so the callbacks can tell whether the screen was
        // released or replaced while the request ran.
        final FragmentActivity current = activity;
        WanRequestHelper.getHistoryAccount(current, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // A reply for an activity that is no longer bound is dropped. For example, if the
                // login page was closed before the server answered, nothing is shown.
                if (current != activity) {
                    return;
                }
                // Accounts saved from the reply lead to account login; an empty or unparsable
                // reply leads to guest login.
                if (saveHistoryAccount(data)) {
                    showAccountLogin(false);
                } else {
                    showVisitorLogin();
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("get history account error: " + msg);
                if (current == activity) {
                    showVisitorLogin();
                }
            }
        });
    }

    /**
     * 保存后台返回的本设备账号（最新的在前），逆序存入使最新的仍在列表首位
     */
    private boolean saveHistoryAccount(String data) {
        boolean has = false;
        try {
            JSONArray array = new JSONArray(data);
            // Walking from the last element to the first while each add goes to the front keeps
            // the server's order. For example, a reply of [new, old] adds old and then new,
            // leaving [new, old] in history.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject item = array.getJSONObject(i);
                String username = item.optString("username");
                String password = item.optString("password");
                // A missing visitor_account is treated as "0", the user type; the value goes to
                // HistoryAccountImpl unchanged as the account type.
                String type = item.optString("visitor_account", "0");
                // An empty password is kept empty. decrypt returns "" on failure, so an
                // undecryptable password also ends up empty.
                if (!TextUtils.isEmpty(password)) {
                    password = DesTool.decrypt(password);
                }
                // Entries without a username are skipped and do not set the result to true.
                if (!TextUtils.isEmpty(username)) {
                    HistoryAccountImpl.getInstance().addNewAccount(username, password, type);
                    has = true;
                }
            }
        } catch (Exception e) {
            // A parse error partway through keeps the entries already saved; the result is true if
            // any of them had a username.
            LogUtil.e("history account parse error: " + e.getMessage());
        }
        return has;
    }

    public void showAccountLogin(boolean backVisitor) {
        if (accountLoginFragment == null) {
            accountLoginFragment = new WanAccountLoginFragment();
        }
        // Applied on every call because the same fragment instance is reused between calls.
        accountLoginFragment.setBackVisitor(backVisitor);
        show(accountLoginFragment);
    }

    /**
     * 重置密码后返回账号登录，新建界面以显示新密码
     */
    public void updateAndBackAccountLogin() {
        accountLoginFragment = null;
        showAccountLogin(false);
    }

    public void showPhoneLogin() {
        if (phoneLoginFragment == null) {
            phoneLoginFragment = new WanPhoneLoginFragment();
        }
        show(phoneLoginFragment);
    }

    /**
     * 重置密码后返回手机登录，新建界面以显示新密码
     */
    public void updateAndBackPhoneLogin() {
        phoneLoginFragment = null;
        showPhoneLogin();
    }

    public void showPhoneCodeLogin() {
        if (phoneCodeLoginFragment == null) {
            phoneCodeLoginFragment = new WanVerificationCodeLoginFragment();
        }
        show(phoneCodeLoginFragment);
    }

    public void showQuickRegister(String type) {
        if (quickRegisterFragment == null) {
            quickRegisterFragment = new WanQuickRegisterFragment();
        }
        // type is set on each call because the cached fragment is reused; showPasswordFindBack
        // does the same.
        quickRegisterFragment.setType(type);
        show(quickRegisterFragment);
    }

    public void showPasswordFindBack(String type) {
        if (passwordGetBackFragment == null) {
            passwordGetBackFragment = new WanPasswordGetBackFragment();
        }
        passwordGetBackFragment.setType(type);
        show(passwordGetBackFragment);
    }

    public void showVisitorLogin() {
        if (visitorLoginFragment == null) {
            visitorLoginFragment = new WanVisitorLoginFragment();
        }
        show(visitorLoginFragment);
    }

    public void showAutoLogin() {
        if (autoLoginFragment == null) {
            autoLoginFragment = new WanAutoLoginFragment();
        }
        show(autoLoginFragment);
    }

    /**
     * 切换账号：按上次的登录类型回到账号登录或手机登录
     */
    public void showSwitchAccount() {
        int loginType = LoginImpl.getInstance().getLoginType();
        // Login types 2 and 3 go to phone login; every other value, including -1, goes to account
        // login.
        if (loginType == 2 || loginType == 3) {
            showPhoneLogin();
        } else {
            showAccountLogin(false);
        }
    }

    private void show(Fragment fragment) {
        // Returns without doing anything when no activity is bound or it is finishing, so calls
        // made after release have no effect.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // replace removes whatever fragment is in the container. commitAllowingStateLoss lets the
        // switch go through even after the activity has saved its state, in which case the change
        // is not restored with that state.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
