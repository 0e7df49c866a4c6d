/*
 * Binds FloatMenu items to RecyclerView rows, showing a red dot when SpUtil reports unread
 * messages for that menu. A click marks the menu read and recomputes the float ball's overall
 * unread flag over the whole list with FloatInfo.refreshFloatMsg. It then opens the menu URL in
 * WanWebActivity and closes the menu window through FloatManager.
 */
package com.rallabex.sdk.base.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.FloatInfo;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.activity.WanWebActivity;

import java.util.List;

/**
 * 悬浮窗菜单列表：菜单名、图标，有未读消息时显示红点；点击标记已读并打开菜单的网页
 */
public class AdapterFloatMenu extends RecyclerView.Adapter<AdapterFloatMenu.MenuHolder> {
    private Context context;
    private List<FloatMenu> menuList;

    public AdapterFloatMenu(Context context, List<FloatMenu> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    /**
     * Swaps only the reference and does not notify, so the caller has to call notifyDataSetChanged
     * for the rows to redraw.
     */
    public void setMenuList(List<FloatMenu> menuList) {
        this.menuList = menuList;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wan_item_float_menu"), parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        // Final so the click listener captures this row's item. Unread state is read fresh from
        // SpUtil on every bind.
        final FloatMenu menu = menuList.get(position);
        holder.tvName.setText(menu.getName());
        holder.imgIcon.setImageResource(ResourceUtil.getResMipmap("wan_float_menu_icon"));
        boolean hasMsg = SpUtil.hasFloatMenuMsg(menu.getKey(), menu.getMsg_time());
        // GONE rather than INVISIBLE, so the dot takes no space when there is nothing to show.
        holder.viewDot.setVisibility(hasMsg ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before refreshFloatMsg, which reads this new read state; clearing the
                // last unread menu then turns the global flag off.
                SpUtil.setFloatMenuClick(menu.getKey(), true);
                FloatInfo.refreshFloatMsg(menuList);
                Intent intent = new Intent(context, WanWebActivity.class);
                intent.putExtra(WanWebActivity.TAG_URL, menu.getUrl());
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                FloatManager.removeMenuView();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return menuList == null ? 0 : menuList.size();
    }

    /**
     * Finds views by resource name at runtime through ResourceUtil, so the row layout has to
     * define all three ids.
     */
    static class MenuHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvName;
        View viewDot;

        MenuHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(ResourceUtil.getResId("wan_img_float_menu_icon"));
            tvName = itemView.findViewById(ResourceUtil.getResId("wan_tv_float_menu_name"));
            viewDot = itemView.findViewById(ResourceUtil.getResId("wan_view_float_menu_dot"));
        }
    }
}
