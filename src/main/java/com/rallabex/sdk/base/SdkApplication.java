/*
 * Keeps the running Application in a static field for process-wide access. On start-up it logs SDK
 * info and two device identifiers, then hands the application to EventCountUtil and MdidHelper. On
 * a first install it imports history accounts from a store whose name is chosen by
 * Constants.SDK_TAG. getContext returns null until onCreate has run.
 */
package com.rallabex.sdk.base;

import android.app.Application;
import android.content.Context;

import com.rallabex.sdk.base.config.Constants;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.othersdk.MdidHelper;
import com.rallabex.sdk.base.utils.DeviceUtils;
import com.rallabex.sdk.base.utils.FindHistoryAccountUtils;
import com.rallabex.sdk.base.utils.LogUtil;

public class SdkApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helper calls below, so getContext() is non-null for anything called
        // after this line.
        context = this;
        LogUtil.showSdkInfo();
        LogUtil.i("imei:" + DeviceUtils.getIMei());
        LogUtil.i("mac:" + DeviceUtils.getMac());

        EventCountUtil.applicationOnCreate(this);
        MdidHelper.init(this);
        getOldAccountList();
    }

    private void getOldAccountList() {
        if (FindHistoryAccountUtils.isFirstInstallApp()) {
            String spName = null;
            // Several tags share a name: fqSdk, mmSdk and wdSdk all use "fqgame_sdk_info". A tag
            // not listed leaves spName null, so the import is skipped.
            switch (Constants.SDK_TAG) {
                case "sqSdk":
                    spName = "itogame_sdk_info";
                    break;
                case "xdSdk":
                    spName = "xdsdk_info";
                    break;
                case "fqSdk":
                    spName = "fqgame_sdk_info";
                    break;
                case "igwSdk":
                    spName = "iguowan_sdk_info";
                    break;
                case "mmSdk":
                    spName = "fqgame_sdk_info";
                    break;
                case "wdSdk":
                    spName = "fqgame_sdk_info";
                    break;
            }
            if (spName != null) {
                FindHistoryAccountUtils.getOldAccountList(context, spName);
            }
        }
    }
}
