/*
 * Gives the game one lazily created SDK entry object that inherits its behaviour from SdkManager;
 * init here only forwards to the parent.
 */
package com.rallabex.sdk;

import android.app.Activity;

import com.rallabex.sdk.base.SdkManager;
import com.rallabex.sdk.base.callback.InitCallback;

import java.util.Map;

/**
 * 游戏接入的入口
 */
public class WanSdk extends SdkManager {

    private static WanSdk instance;

    private WanSdk() {
    }

    /**
     * Creates the object on the first call, and every later call returns that same object.
     */
    public static WanSdk getInstance() {
        if (instance == null) {
            synchronized (WanSdk.class) {
                if (instance == null) {
                    instance = new WanSdk();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity, Map<String, Object> config, InitCallback initCallback) {
        super.init(activity, config, initCallback);
    }
}
