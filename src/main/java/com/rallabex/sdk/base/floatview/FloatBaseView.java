/*
 * Base for floating views. Each instance prepares window layout params, which a subclass uses to
 * add itself through the context's WindowManager, and provides screen size and status bar helpers
 * for positioning.
 */
package com.rallabex.sdk.base.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * 悬浮窗基类：每个子类是一个单独的应用窗口（左上角为原点，不获取焦点，接收窗口外的触摸）
 */
public class FloatBaseView extends FrameLayout {
    protected Context context;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams baseLayoutParams;

    public FloatBaseView(Context context) {
        super(context);
        this.context = context;
        // the activity's window manager: the float windows belong to the game's window
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        baseLayoutParams = new WindowManager.LayoutParams();
        // Adding a window of this type needs the window token that an Activity context provides.
        baseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // A format with alpha lets transparent parts of the view show the game underneath.
        baseLayoutParams.format = PixelFormat.RGBA_8888;
        baseLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so key input stays with the game window below, and touches outside this
        // window pass to the windows behind it.
        baseLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // The window wraps its content, so the subclass's view decides the window size.
        baseLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        baseLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(name);
    }

    protected int getResId(String name) {
        return ResourceUtil.getResId(name);
    }

    /**
     * Pixel sizes come from the current display metrics and swap when the orientation changes.
     */
    protected int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    protected int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Looks up the system dimen by name and returns 0 where the resource does not exist.
     */
    protected int getStatusBarHeight() {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
