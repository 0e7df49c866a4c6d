/*
 * Request listener whose start and end hooks default to no-ops, while the success and error
 * methods must be written. WanRequest calls onHttpEnd before either result method.
 */
package com.rallabex.sdk.base.callback;

/**
 * HTTP 请求回调：onHttpStart/onHttpEnd 可选，结果在主线程回调。
 */
public abstract class HttpCallback {

    public void onHttpStart() {
    }

    public void onHttpEnd() {
    }

    public abstract void onHttpSuccess(String data);

    public abstract void onHttpError(String msg);
}
