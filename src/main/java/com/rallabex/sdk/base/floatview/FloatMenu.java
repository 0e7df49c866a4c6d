/*
 * Menu entry from the personal message response, fixed at construction. key and msg_time are
 * handed to SpUtil's unread check, and url is the page the menu opens.
 */
package com.rallabex.sdk.base.floatview;

/**
 * 悬浮窗菜单项：key 标识菜单，url 是它的网页，msg_time 是最新消息的时间（0 为无消息）
 */
public class FloatMenu {
    private String key;
    private String name;
    private String url;
    private String msg_time;

    public FloatMenu(String key, String name, String url, String msg_time) {
        this.key = key;
        this.name = name;
        this.url = url;
        this.msg_time = msg_time;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg_time() {
        return msg_time;
    }
}
