/*
 * Reports that real-name verification succeeded or that the user cancelled it.
 */
package com.rallabex.sdk.base.callback;

/**
 * 实名认证弹窗回调
 */
public interface RealNameCallback {
    void realNameSucc();

    void realNameCancel();
}
