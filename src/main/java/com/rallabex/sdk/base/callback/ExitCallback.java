/*
 * Tells the game that exiting succeeded; there is no failure method.
 */
package com.rallabex.sdk.base.callback;

/**
 * 退出游戏回调
 */
public interface ExitCallback {
    void onSuccess();
}
