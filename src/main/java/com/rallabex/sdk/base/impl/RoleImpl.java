/*
 * Uploads the game's role data through WanRequestHelper. Only after the server accepts it does it
 * cache the role as JSON in SpUtil and pass the event type and role to EventCountUtil. getRoleInfo
 * reads that cache back, so it reflects the last successful upload, not the last attempt.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;

import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

/**
 * 角色信息上报
 */
public class RoleImpl {

    /**
     * Event type names that callers pass as type to upload; upload forwards them to EventCountUtil
     * without checking them.
     */
    public static final String TYPE_ROLE_CREATE = "createRole";
    public static final String TYPE_ROLE_ENTER = "enterServer";
    public static final String TYPE_ROLE_LEVEL_UP = "levelUp";

    private static RoleImpl instance;

    private RoleImpl() {
    }

    public static RoleImpl getInstance() {
        if (null == instance) {
            synchronized (RoleImpl.class) {
                if (null == instance) {
                    instance = new RoleImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 上报角色信息，成功后保存角色并进行渠道统计
     */
    public void upload(Activity activity, final String type, final RoleInfo roleInfo) {
        LogUtil.i("上报角色信息：" + type);
        WanRequestHelper.uploadRoleInfo(activity, roleInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                LogUtil.i("上报角色信息成功");
                // Saved only on success; a failed upload keeps the previously cached role.
                SpUtil.setRoleInfo(JsonUtils.mapToJsonString(roleInfo.getJson()));
                EventCountUtil.setRoleInfo(type, roleInfo);
            }

            @Override
            public void onHttpError(String msg) {
                // Failures are only logged: there is no retry, and the caller is not told.
                LogUtil.e("上报角色信息失败：" + msg);
            }
        });
    }

    /**
     * 当前用户最近上报的角色信息(json)
     */
    public String getRoleInfo() {
        return SpUtil.getRoleInfo();
    }
}
