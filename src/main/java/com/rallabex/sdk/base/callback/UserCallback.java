/*
 * Receives a successful login with its User, a login failure message, and logout.
 */
package com.rallabex.sdk.base.callback;

import com.rallabex.sdk.base.bean.User;

/**
 * 登录、登出回调
 */
public interface UserCallback {
    void onLoginSuccess(User user);

    void onLoginError(String msg);

    void onLogout();
}
