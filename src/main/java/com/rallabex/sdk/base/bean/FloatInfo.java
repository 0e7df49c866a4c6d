/*
 * Turns the personal message JSON into a close flag and a list of FloatMenu items, then recomputes
 * the float ball's overall unread flag through SpUtil. The constructor and AdapterFloatMenu's
 * click handler both call refreshFloatMsg, so the stored flag tracks the current menu list and
 * which menus have been read.
 */
package com.rallabex.sdk.base.bean;

import com.rallabex.sdk.base.floatview.FloatMenu;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗信息：个人消息接口返回的 is_show_close 和菜单列表 menu_list
 */
public class FloatInfo {
    private boolean isShowClose;
    private List<FloatMenu> menuList = new ArrayList<>();

    public FloatInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Only the integer 1 turns the close button on; a missing key reads as 0, which gives
            // false.
            isShowClose = object.optInt("is_show_close") == 1;
            JSONArray array = object.optJSONArray("menu_list");
            // A missing menu_list leaves the list empty instead of throwing. A malformed element
            // makes getJSONObject throw, which ends the loop and keeps the items parsed before it.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject menu = array.getJSONObject(i);
                menuList.add(new FloatMenu(menu.optString("key"), menu.optString("name"),
                        menu.optString("url"), menu.optString("msg_time")));
            }
        } catch (Exception e) {
            LogUtil.e("float info error: " + e.getMessage());
        }
        // Runs even after a parse failure, so an empty or partial list still rewrites the stored
        // flag; with no menus it becomes false.
        refreshFloatMsg(menuList);
    }

    /**
     * 悬浮球是否显示消息红点：任一菜单有未读消息
     */
    public static void refreshFloatMsg(List<FloatMenu> menus) {
        boolean hasMsg = false;
        for (FloatMenu menu : menus) {
            // OR-accumulates, so one menu with a message is enough to set the flag, and the check
            // still runs for every menu.
            hasMsg |= SpUtil.hasFloatMenuMsg(menu.getKey(), menu.getMsg_time());
        }
        SpUtil.setFloatMsg(hasMsg);
    }

    public boolean isShowClose() {
        return isShowClose;
    }

    public int getCloseLeft() {
        return ResourceUtil.getResMipmap("wan_float_close_left");
    }

    public int getCloseRight() {
        return ResourceUtil.getResMipmap("wan_float_close_right");
    }

    public List<FloatMenu> getMenuList() {
        return menuList;
    }
}
