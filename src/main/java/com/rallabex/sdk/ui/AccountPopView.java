/*
 * Popup list of saved account names. The constructor inflates the layout by resource name and
 * binds an initially empty ArrayAdapter, and setData replaces the contents. A tap dismisses the
 * popup, then hands the tapped account string to the registered listener.
 */
package com.rallabex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallabex.sdk.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史账号下拉列表，点击一项回调该账号
 */
public class AccountPopView extends PopupWindow {

    /**
     * Holds the strings shown in the list; item positions from clicks index into it.
     */
    private final ArrayAdapter<String> adapter;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String account);
    }

    public AccountPopView(Context context) {
        super(context);
        // Layouts and view ids are resolved by name through ResourceUtil, so these names must
        // exist in the host package.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wan_view_account_pop"), null);
        ListView listView = view.findViewById(ResourceUtil.getResId("wan_lv_account"));
        adapter = new ArrayAdapter<>(context, ResourceUtil.getLayoutId("wan_item_account"),
                ResourceUtil.getResId("wan_tv_account_item"), new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dismissing first means the listener runs after the popup is closed; with no
                // listener, a tap only closes the popup.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(adapter.getItem(position));
                }
            }
        });
        setContentView(view);
        // Being focusable and outside-touchable lets a touch outside close the popup; older
        // platform versions also need a non-null background for that.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setData(List<String> accounts) {
        // A null list just leaves the popup empty; ArrayAdapter refreshes the ListView on clear
        // and addAll.
        adapter.clear();
        if (accounts != null) {
            adapter.addAll(accounts);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
