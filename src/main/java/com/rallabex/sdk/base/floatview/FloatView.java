/*
 * Shows the floating logo as its own window and drives its states: the full logo, a shrunk
 * half-logo against a screen edge, and the logo with the menu strip open. The constructor adds the
 * window at the left edge and starts a 5-second countdown on a one-thread scheduler. When the
 * countdown fires, the task posts a message to floatHandler, which shrinks the logo. Touches
 * cancel the countdown, drag the window, snap it to the nearer edge on release and, for a tap,
 * open or close the menu; every release starts the countdown again. The side is always read as
 * paramsFloat.x == 0 for left and anything else for right.
 */
package com.rallabex.sdk.base.floatview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallabex.sdk.base.bean.FloatInfo;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.ShowCompanyInfoUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 悬浮窗
 */
public class FloatView extends FloatBaseView {
    //隐藏浮窗
    private static final int MSG_HIDE_FLOAT_VIEW = 1;
    //展示浮窗菜单
    private static final int MSG_SHOW_FLOAT_MENU_VIEW = 2;
    /**
     * setViewStopPosition leaves x at 0 or at the screen width, and every left/right check relies
     * on that.
     */
    private WindowManager.LayoutParams paramsFloat;
    //触摸点在浮窗里的x坐标
    private float xDownInScreen = 0;
    //触摸点在浮窗里的y坐标
    private float yDownInScreen = 0;
    //view
    private View rootView;
    //控制LOGO的隐藏
    public boolean isLogoHide = false;
    //logo 背景left
    private ImageView imgLogoBgLeft;
    //logo 背景right
    private ImageView imgLogoBgRight;
    private RelativeLayout rlLogoBgLeft;
    private RelativeLayout rlLogoBgRight;
    private boolean hasMove = false;
    private FloatMenuView floatMenuView;
    private ScheduledExecutorService hideTimer;
    /**
     * Only the most recently scheduled hide task is kept, so cancelTimerTask cancels only that
     * one.
     */
    ScheduledFuture future;
    private FloatInfo floatInfo;
    //白色
    private static final int COLOR_WHITE = Color.parseColor("#ffffff");
    //透明色
    private static final int COLOR_TRANSPARENT = Color.parseColor("#00000000");
    //展开菜单
    private boolean isMenuExpend = false;

    /**
     * initView must run before showLogo, which changes the images it finds. add() comes last
     * because it shows the window and starts the countdown.
     */
    public FloatView(Context context, FloatInfo floatInfo) {
        super(context);
        this.paramsFloat = baseLayoutParams;
        this.floatInfo = floatInfo;
        initView();
        //显示logo
        showLogo();
        add();
    }

    /**
     * Field initializers run before the constructor body, so this Handler already exists when
     * add() starts the countdown. The no-argument constructor ties it to the Looper of the thread
     * that builds the view.
     */
    public FloatHandler floatHandler = new FloatHandler();

    public void cancelTimerTask() {
        if (future != null) {
            future.cancel(true);
        }
    }

    public void startTimerTask() {
        if (hideTimer == null) {
            hideTimer = new ScheduledThreadPoolExecutor(1);
        }

        // After 5 seconds the task runs on the scheduler's thread and only sends a message, so the
        // view change itself happens on floatHandler's thread.
        future = hideTimer.schedule(new Runnable() {
            @Override
            public void run() {
                if (floatHandler != null) {
                    floatHandler.sendEmptyMessage(MSG_HIDE_FLOAT_VIEW);
                }
            }
        }, 5L, TimeUnit.SECONDS);
    }

    /**
     * Handler
     */
    public class FloatHandler extends Handler {
        public FloatHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //收缩logo
            if (msg.what == MSG_HIDE_FLOAT_VIEW) {
                changeLogo();
            } else if (msg.what == MSG_SHOW_FLOAT_MENU_VIEW) {
                //展开菜单
                showMenu();
            }
        }
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(getLayoutId("wan_view_float"), this);
        imgLogoBgLeft = rootView.findViewById(getResId("wan_img_float_logo_bg_left"));
        imgLogoBgRight = rootView.findViewById(getResId("wan_img_float_logo_bg_right"));
        rlLogoBgLeft = rootView.findViewById(getResId("wan_rl_float_logo_bg_left"));
        rlLogoBgRight = rootView.findViewById(getResId("wan_rl_float_logo_bg_right"));
        imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getFloatLeftIcon(true));
        imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getFloatRightIcon(true));
    }

    /**
     * 触摸和滑动事件的处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xInScreen = event.getRawX();
        // The raw y has the status bar height taken off, as add() does for the starting y.
        float yInScreen = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //取消隐藏
                cancelTimerTask();
                hasMove = false;
                //手机按下时
                xDownInScreen = event.getX();
                yDownInScreen = event.getY();
                if (isLogoHide) {
                    showLogo();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //手机移动像素大于最小识别像素
                boolean isMoved = (Math.abs(event.getX() - xDownInScreen) > 5 || Math.abs(event.getY() - yDownInScreen) > 5);
                if (isMoved) {
                    //标记移动
                    hasMove = true;
                    // Example: a press at offset (20, 30), then a move to raw (300, 500) with a 60
                    // px status bar, gives x = 280 and y = 440 - 30 = 410.
                    paramsFloat.x = (int) (xInScreen - xDownInScreen);
                    paramsFloat.y = (int) (yInScreen - yDownInScreen);
                    updateFloatView();
                    removeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                //靠边
                setViewStopPosition();
                if (!hasMove) {
                    if (isMenuExpend) {
                        removeMenu();
                    } else {
                        // A tap opens the menu through floatHandler's message queue, not by
                        // calling showMenu directly.
                        floatHandler.sendEmptyMessage(MSG_SHOW_FLOAT_MENU_VIEW);
                    }
                }
                startTimerTask();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                removeMenu();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 显示logo并改变图标
     */
    public void showLogo() {
        // A logo at x == 0 counts as on the left. Both halves and their half-circle backgrounds
        // come back, which undoes changeLogo.
        boolean viewOnLeft = paramsFloat.x == 0;
        rootView.setVisibility(View.VISIBLE);
        imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getFloatLeftIcon(viewOnLeft));
        imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getFloatRightIcon(viewOnLeft));
        rlLogoBgLeft.setVisibility(View.VISIBLE);
        rlLogoBgRight.setVisibility(View.VISIBLE);
        rlLogoBgLeft.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_haft_circle_left"));
        rlLogoBgRight.setBackgroundResource(ResourceUtil.getResDraw("wan_shape_haft_circle_right"));
        isLogoHide = false;
    }


    /**
     * 收缩logo
     */
    public void changeLogo() {
        boolean viewOnLeft = paramsFloat.x == 0;
        removeMenu();
        if (viewOnLeft) {
            //当前view在左边，隐藏左边logo背景
            rlLogoBgLeft.setVisibility(View.GONE);
            imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getSorbLeftIcon());
        } else {
            rlLogoBgRight.setVisibility(View.GONE);
            imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getSorbRightIcon());
        }
        isLogoHide = true;
    }


    /**
     * 如果手指离开屏幕时，悬浮球在屏幕左半边，则最终停留在屏幕左边；
     * 否则最终停留在屏幕右边
     */
    private void setViewStopPosition() {
        // Example: a 1080-wide screen gives a centre of 540. x = 600 moves to 1080 (right), while
        // x = 540 goes to 0 because the test is strictly greater.
        int screenCenterPoint = getScreenWidth() / 2;
        if (paramsFloat.x > screenCenterPoint) {
            paramsFloat.x = getScreenWidth();
        } else {
            paramsFloat.x = 0;
        }
        updateFloatView();
    }

    /**
     * 更新view
     */
    public void updateFloatView() {
        //更新浮动窗口位置参数
        windowManager.updateViewLayout(this, paramsFloat);
    }

    /**
     * 弹出菜单
     */
    private void showMenu() {
        if (isMenuExpend) {
            return;
        }
        // Each opening builds a new FloatMenuView from the current floatInfo, so info passed to
        // refreshMenu while the menu is closed is used the next time it opens.
        boolean viewOnLeft = paramsFloat.x == 0;
        if (floatMenuView != null) {
            floatMenuView = null;
        }
        isMenuExpend = true;
        floatMenuView = new FloatMenuView(context, floatInfo);
        if (viewOnLeft) {
            // The logo half that faces the menu turns white, matching the white menu background on
            // that side.
            imgLogoBgRight.setBackgroundColor(COLOR_WHITE);
            imgLogoBgRight.setImageResource(ShowCompanyInfoUtils.getFloatRightIcon(viewOnLeft));
            floatMenuView.setFloatBackground(ResourceUtil.getResDraw("wan_shape_float_corners_white_left"));
        } else {
            imgLogoBgLeft.setBackgroundColor(COLOR_WHITE);
            imgLogoBgLeft.setImageResource(ShowCompanyInfoUtils.getFloatLeftIcon(viewOnLeft));
            floatMenuView.setFloatBackground(ResourceUtil.getResDraw("wan_shape_float_corners_white_right"));
        }
        // The menu starts 4 dp short of the logo's width, measured from the logo's edge, so it
        // overlaps the logo, and it sits 4 dp below the logo's top.
        floatMenuView.add(getWidth() - ScreenUtils.dp2px(4.0F), paramsFloat.y + ScreenUtils.dp2px(4.0F), viewOnLeft);
        windowManager.addView(floatMenuView, floatMenuView.layoutParams);
    }

    /**
     * 移除菜单
     */
    protected void removeMenu() {
        // isMenuExpend makes sure removeView is called only while the menu window is added. The
        // logo halves go back to transparent.
        if (floatMenuView != null && isMenuExpend) {
            isMenuExpend = false;
            if (imgLogoBgRight != null) {
                imgLogoBgRight.setBackgroundColor(COLOR_TRANSPARENT);
            }
            if (imgLogoBgLeft != null) {
                imgLogoBgLeft.setBackgroundColor(COLOR_TRANSPARENT);
            }
            windowManager.removeView(floatMenuView);
        }
    }

    /**
     * 刷新菜单View
     */
    protected void refreshMenu(FloatInfo floatInfo) {
        this.floatInfo = floatInfo;
        if (floatMenuView != null) {
            floatMenuView.setData(floatInfo);
        }
    }

    /**
     * 添加到WindowManager
     */
    public void add() {
        paramsFloat.x = 0;
        // Start position: the left edge, a quarter of the way down the screen less the status bar,
        // e.g. 1920 / 4 - 60 = 420.
        paramsFloat.y = getScreenHeight() / 4 - getStatusBarHeight();
        paramsFloat.width = WindowManager.LayoutParams.WRAP_CONTENT;
        paramsFloat.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(this, paramsFloat);
        startTimerTask();
    }

    /**
     * 删除view
     */
    public void remove() {
        // Shutting down the scheduler stops a pending hide, and dropping it means a later
        // startTimerTask creates a new one.
        if (hideTimer != null) {
            hideTimer.shutdownNow();
            hideTimer = null;
        }
        removeMenu();
        windowManager.removeView(this);
    }
}
