/*
 * Chooses the logo and floating-ball icon resources from two inputs: whether company information
 * may be shown, and the per-user message flag kept by SpUtil. The floating-ball side is stored and
 * read through SpUtil. Each icon method builds a mipmap name and resolves it to an id through
 * ResourceUtil.
 */
package com.rallabex.sdk.base.utils;

import com.rallabex.sdk.base.impl.InitImpl;

public class ShowCompanyInfoUtils {

    /**
     * 是否显示公司信息
     */
    public static boolean isShowCompanyMsg() {
        // True only when init parameters exist and hide_ltd is 0; before initialization the
        // default variants are used.
        return InitImpl.getInstance().getInitParam() != null &&
                InitImpl.getInstance().getInitParam().getHide_ltd() == 0;
    }

    /**
     * 根据是否显示公司信息获取sdkLogo
     */
    public static int getSdkLogoId() {
        int drawableId = ResourceUtil.getResMipmap(isShowCompanyMsg() ?
                "wan_img_info_logo" : "wan_img_info_logo_default");
        return drawableId;
    }

    /**
     * 设置悬浮球位置
     */
    public static void setFloatPosition(boolean isLeft) {
        SpUtil.setFloatPosition(isLeft);
    }

    /**
     * 获取悬浮球位置
     */
    public static boolean getFloatPosition() {
        return SpUtil.getFloatPosition();
    }

    /**
     * 获取悬浮球左侧图标 - 显示在左侧
     */
    public static int getFloatLeftIcon(boolean isLeft) {
        // A ball on the left never shows the message variant here; only the right-side case checks
        // hasFloatMsg.
        String iconName;
        if (isLeft) {
            iconName = isShowCompanyMsg() ? "wan_logo_left" : "wan_logo_normal_left";
        } else {
            if (SpUtil.hasFloatMsg()) {
                iconName = isShowCompanyMsg() ? "wan_logo_left_msg" : "wan_logo_normal_left_msg";
            } else {
                iconName = isShowCompanyMsg() ? "wan_logo_left" : "wan_logo_normal_left";
            }
        }
        return ResourceUtil.getResMipmap(iconName);
    }

    /**
     * 获取悬浮球右侧图标 - 显示在右侧
     */
    public static int getFloatRightIcon(boolean isLeft) {
        // The mirror of getFloatLeftIcon: here the message variant is possible only when isLeft is
        // true.
        String iconName;
        if (isLeft) {
            if (SpUtil.hasFloatMsg()) {
                iconName = isShowCompanyMsg() ? "wan_logo_right_msg" : "wan_logo_normal_right_msg";
            } else {
                iconName = isShowCompanyMsg() ? "wan_logo_right" : "wan_logo_normal_right";
            }
        } else {
            iconName = isShowCompanyMsg() ? "wan_logo_right" : "wan_logo_normal_right";
        }
        return ResourceUtil.getResMipmap(iconName);
    }

    /**
     * 获取吸附的悬浮球左侧图标
     */
    public static int getSorbLeftIcon() {
        // With company information hidden, the plain right icons are used instead of the sorb
        // ones.
        String iconName;
        if (SpUtil.hasFloatMsg()) {
            iconName = isShowCompanyMsg() ? "wan_logo_right_sorb_msg" : "wan_logo_normal_right_msg";
        } else {
            iconName = isShowCompanyMsg() ? "wan_logo_right_sorb" : "wan_logo_normal_right";
        }
        return ResourceUtil.getResMipmap(iconName);
    }

    /**
     * 获取吸附的悬浮球右侧图标
     */
    public static int getSorbRightIcon() {
        // The same choice as getSorbLeftIcon, using the left-side names.
        String iconName;
        if (SpUtil.hasFloatMsg()) {
            iconName = isShowCompanyMsg() ? "wan_logo_left_sorb_msg" : "wan_logo_normal_left_msg";
        } else {
            iconName = isShowCompanyMsg() ? "wan_logo_left_sorb" : "wan_logo_normal_left";
        }
        return ResourceUtil.getResMipmap(iconName);
    }
}
