/*
 * Resolves resource ids at runtime from a resource name and type inside the host application's own
 * package, so SDK layouts, views, styles and other resources are found without compile-time R
 * references. Each typed getter only fixes the type string passed to getIdentifier.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;

/**
 * 按名称获取资源id
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getIdentifier(String name, String type) {
        Context context = AppUtils.getContext();
        // Returns 0 rather than throwing when no resource with this name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getResId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getResMipmap(String name) {
        return getIdentifier(name, "mipmap");
    }

    public static int getResDraw(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getResCol(String name) {
        return getIdentifier(name, "color");
    }

    public static int getResStr(String name) {
        return getIdentifier(name, "string");
    }

    public static int getResStyle(String name) {
        return getIdentifier(name, "style");
    }
}
