/*
 * Reads four settings from MetaManager into static constants once, when the class is loaded. A
 * missing key becomes an empty string, and Api builds its URLs from API_BASE.
 */
package com.rallabex.sdk.base.config;

/**
 * SDK常量，取自配置文件（MetaManager）
 */
public class Constants {

    public static final String SDK_TAG = MetaManager.instance().getSdkTag();

    public static final String SDK_VERSION = MetaManager.instance().getSdkVersion();

    public static final String API_BASE = MetaManager.instance().getApiBase();

    public static final String SDK_CHANNEL_ID = MetaManager.instance().getChannelId();

    private Constants() {
    }
}
