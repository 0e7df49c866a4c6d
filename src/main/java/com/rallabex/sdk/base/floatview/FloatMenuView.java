/*
 * Builds the horizontal menu strip that opens beside the floating logo: a RecyclerView of
 * FloatInfo's menu items between two optional close icons. The constructor measures the inflated
 * layout once to learn its natural width. add() uses that width to place the strip next to the
 * logo on either screen edge and to clamp it to the screen. Scrolling the list pauses the logo's
 * hide timer, and a click on either close icon closes the menu, both through FloatManager's static
 * methods.
 */
package com.rallabex.sdk.base.floatview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallabex.sdk.base.bean.FloatInfo;

import java.util.List;

/**
 * 悬浮窗菜单view
 */
public class FloatMenuView extends FloatBaseView implements View.OnClickListener {
    public boolean isShowClose = false;
    private LinearLayout layoutFloat;
    private ImageView imgMenuLeft;
    private ImageView imgMenuRight;
    private RecyclerView recyclerMenu;
    public AdapterFloatMenu adapterFloatMenu;
    public int menuCloseLeft;
    public int menuCloseRight;
    public List<FloatMenu> menuList;
    //菜单展示宽度
    private int menuWidth = 0;
    public WindowManager.LayoutParams layoutParams;

    /**
     * The fields from FloatInfo are set before initView, which reads isShowClose and the close
     * icons. initView runs before setData, which needs recyclerMenu, and measuring comes last so
     * the width includes the menu items.
     */
    public FloatMenuView(Context context, FloatInfo floatInfo) {
        super(context);
        this.isShowClose = floatInfo.isShowClose();
        this.menuCloseLeft = floatInfo.getCloseLeft();
        this.menuCloseRight = floatInfo.getCloseRight();
        this.menuList = floatInfo.getMenuList();
        this.layoutParams = baseLayoutParams;
        initView();
        setData(floatInfo);
        // Measuring with UNSPECIFIED lets the layout take its full natural width. If it measures
        // 0, add() uses WRAP_CONTENT instead.
        getRootView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        menuWidth = getRootView().getMeasuredWidth();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View menuView = inflater.inflate(getLayoutId("wan_view_float_menu"), this);
        layoutFloat = menuView.findViewById(getResId("wan_ll_view_float"));
        imgMenuLeft = layoutFloat.findViewById(getResId("wan_img_float_left"));
        imgMenuRight = layoutFloat.findViewById(getResId("wan_img_float_right"));
        recyclerMenu = layoutFloat.findViewById(getResId("wan_recycler_float_menu"));
        if (isShowClose) {
            imgMenuLeft.setImageResource(menuCloseLeft);
            imgMenuRight.setImageResource(menuCloseRight);
        }
        imgMenuLeft.setOnClickListener(this);
        imgMenuRight.setOnClickListener(this);
        // The logo's hide countdown is stopped while the user drags the list and restarts once
        // scrolling comes to rest; the settling state changes nothing.
        recyclerMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //拖动
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    FloatManager.stopTimer();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FloatManager.startTimer();
                }
            }
        });
    }

    public void setFloatBackground(int res) {
        if (layoutFloat != null) {
            layoutFloat.setBackgroundResource(res);
        }
    }

    @Override
    public void onClick(View v) {
        // Both close icons lead here. The call goes through FloatManager's current logo view, not
        // through a reference held by this menu.
        FloatManager.removeMenuView();
    }

    /**
     * recyclerView 赋数据
     */
    public void setData(FloatInfo floatInfo) {
        // The adapter and layout manager are created only on the first call. Later calls hand
        // the new list to the adapter and notify it.
        if (adapterFloatMenu == null) {
            adapterFloatMenu = new AdapterFloatMenu(context, menuList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerMenu.setLayoutManager(linearLayoutManager);
            recyclerMenu.setAdapter(adapterFloatMenu);
        }
        menuList = floatInfo.getMenuList();
        adapterFloatMenu.setMenuList(menuList);
        adapterFloatMenu.notifyDataSetChanged();
    }

    /**
     * 设置菜单位置和尺寸
     */
    public void add(int menuX, int menuY, boolean viewOnLeft) {
        layoutParams.y = menuY;
        // Both close icons are hidden first. Only the one on the side away from the logo is shown
        // again, and only when isShowClose is set.
        imgMenuRight.setVisibility(View.GONE);
        imgMenuLeft.setVisibility(View.GONE);
        if (viewOnLeft) {
            layoutParams.x = menuX;
            if (isShowClose) {
                imgMenuRight.setVisibility(View.VISIBLE);
                imgMenuLeft.setVisibility(View.GONE);
            }
        } else {
            // On the right side the strip's right edge sits menuX from the screen edge. With
            // screen 1080, menuX 140 and menuWidth 600, x = 340, so the strip spans 340 to 940.
            layoutParams.x = getScreenWidth() - menuX - menuWidth;
            if (isShowClose) {
                imgMenuLeft.setVisibility(View.VISIBLE);
                imgMenuRight.setVisibility(View.GONE);
            }
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = menuWidth == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : menuWidth;
        //宽度超过屏幕宽度
        int totalMenuWidth = getScreenWidth() - menuX;
        // The width is capped at the space to the right of menuX. With screen 1080, menuX 140 and
        // menuWidth 1000, the width becomes 940; WRAP_CONTENT (-2) is smaller than that space and
        // stays unchanged.
        layoutParams.width = layoutParams.width <= totalMenuWidth ? layoutParams.width : totalMenuWidth;
    }
}
