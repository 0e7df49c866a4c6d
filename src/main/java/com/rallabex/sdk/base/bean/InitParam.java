/*
 * Holds the init response. Gson fills each field from the JSON key with exactly the same name, so
 * renaming a field breaks its mapping. Two fields are public and read directly. The rest have
 * getters and no setters, so their values come only from parsing.
 */
package com.rallabex.sdk.base.bean;

/**
 * 初始化接口返回的参数（Gson 解析）
 */
public class InitParam {

    /**
     * 是否显示悬浮球：1显示
     */
    public int show_win;
    /**
     * 用户协议地址
     */
    public String agreement_url;
    /**
     * 是否隐藏公司信息：0显示
     */
    private int hide_ltd;
    /**
     * 是否强制阅读用户协议："1"强制
     */
    private String force_read;
    private String h5_gift_url;
    private String h5_game_url;
    private String platform_service_qq;
    /**
     * 未成年人在线时长上报间隔（分钟）
     */
    private String upload_interval_time;
    /**
     * 是否开启防沉迷：1开启
     */
    private int is_open_anti;
    /**
     * 更新信息，有更新时才返回
     */
    private String update_url;
    /**
     * Like update_url, sent only when there is an update; absent keys leave null and 0.
     */
    private String update_content;
    private int is_force_update;

    public int getHide_ltd() {
        return hide_ltd;
    }

    public String getForce_read() {
        return force_read;
    }

    public String getH5_gift_url() {
        return h5_gift_url;
    }

    public String getH5_game_url() {
        return h5_game_url;
    }

    public String getPlatform_service_qq() {
        return platform_service_qq;
    }

    /**
     * Returned as raw text, not parsed into minutes; a missing key gives null.
     */
    public String getUpload_interval_time() {
        return upload_interval_time;
    }

    public int getIs_open_anti() {
        return is_open_anti;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public int getIs_force_update() {
        return is_force_update;
    }
}
