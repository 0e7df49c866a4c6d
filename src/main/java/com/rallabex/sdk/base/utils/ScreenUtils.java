/*
 * Reads the display size and density from the application context. It can also render an
 * activity's decor view into a bitmap, optionally cropping off the status bar area.
 */
package com.rallabex.sdk.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕相关
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    private static DisplayMetrics getMetrics() {
        return AppUtils.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    /**
     * 截取当前界面
     *
     * @param hasStatusBar 是否包含状态栏
     */
    public static Bitmap screenShot(Activity activity, boolean hasStatusBar) {
        if (activity == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        // Before the first layout the decor view reports a size of 0, so the screen size is used
        // instead to keep createBitmap from getting a zero dimension.
        int width = view.getWidth() > 0 ? view.getWidth() : getScreenWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : getScreenHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (hasStatusBar) {
            return bitmap;
        }
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // Clamping top into 0..height-1 keeps the cropped height at least 1 pixel; a 75 px status
        // bar on a 2000 px view gives a 1925 px crop.
        int top = Math.max(0, Math.min(frame.top, height - 1));
        return Bitmap.createBitmap(bitmap, 0, top, width, height - top);
    }
}
