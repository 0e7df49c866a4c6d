/*
 * Builds one JSON settings object by merging the bundled config file and then the channel file, so
 * a key present in both takes the channel value. The merge runs only once, in the private
 * constructor, on the first instance() call. Getters then read the merged object, falling back to
 * an empty string for text or -1 for numbers.
 */
package com.rallabex.sdk.base.config;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * SDK配置：读取assets下的wan_sdk_config.json，渠道包META-INF下的wanchannel文件中的键覆盖之
 */
public class MetaManager {

    private static final String CONFIG_FILE = "wan_sdk_config.json";
    private static final String CHANNEL_FILE = "wanchannel";

    private static MetaManager instance;

    private final JSONObject config = new JSONObject();

    private MetaManager() {
        // Order matters: the channel file is merged second, so its keys overwrite bundled ones; if
        // both set api_base, the channel value is used.
        merge(MetaConfig.getConfigContent(CONFIG_FILE));
        merge(MetaConfig.getMetaConfig(CHANNEL_FILE));
    }

    public static MetaManager instance() {
        if (instance == null) {
            synchronized (MetaManager.class) {
                if (instance == null) {
                    instance = new MetaManager();
                }
            }
        }
        return instance;
    }

    private void merge(String json) {
        // Null or empty input is skipped, leaving the values merged earlier unchanged.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Copies each top-level key whole, so a nested object replaces the earlier one
                // instead of being merged into it.
                config.put(key, object.get(key));
            }
        } catch (Exception e) {
            // A malformed file throws while it is parsed, before any key is copied, so it adds
            // nothing.
            android.util.Log.e("MetaManager", "config error: " + e.getMessage());
        }
    }

    private String getString(String key) {
        // optString turns non-string values into text, so a number 3 reads as "3"; a missing key
        // gives an empty string.
        return config.optString(key, "");
    }

    private int getInt(String key) {
        // optInt also parses numeric strings, so "50" reads as 50; a missing or non-numeric value
        // gives -1.
        return config.optInt(key, -1);
    }

    public String getSdkTag() {
        return getString("sdk_tag");
    }

    public String getSdkVersion() {
        return getString("sdk_version");
    }

    public String getApiBase() {
        return getString("api_base");
    }

    public String getChannelId() {
        return getString("channel_id");
    }

    public String getChannelKey() {
        return getString("channel_key");
    }

    /**
     * normal|gdt|jrtt|uc|ks
     */
    public String getSdkType() {
        return getString("sdk_type");
    }

    public String getJrttAppId() {
        return getString("jrtt_app_id");
    }

    public int getJrttAmountLimit() {
        return getInt("jrtt_amount_limit");
    }

    public int getJrttAmountPercentage() {
        return getInt("jrtt_amount_percentage");
    }

    public String getGdtActionId() {
        return getString("gdt_action_id");
    }

    public String getGdtAppSecret() {
        return getString("gdt_app_secret");
    }

    public String getUcAppId() {
        return getString("uc_app_id");
    }

    public String getUcAppName() {
        return getString("uc_app_name");
    }

    public String getKsAppId() {
        return getString("ks_app_id");
    }
}
