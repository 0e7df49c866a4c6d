/*
 * Reports whether entering the game after login verification succeeded, with a failure message.
 */
package com.rallabex.sdk.base.callback;

/**
 * 登录认证结果回调
 */
public interface LoginCertificateCallback {
    void enterGameSucc();

    void enterGameFail(String msg);
}
