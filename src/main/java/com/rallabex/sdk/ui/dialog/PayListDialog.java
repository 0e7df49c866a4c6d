/*
 * Presents a payment picker: the order amount and description from PayInfo above a grid with one
 * cell per PayWay, each labelled by its name and an icon chosen from its pay type. A tap on a cell
 * reports the index and PayWay to the OnPayWaySelectListener, and the back arrow closes the dialog
 * and reports onCancel; the dialog itself starts no payment. The constructor builds, fills and
 * shows the dialog before getInstance returns, so the listener can only be attached afterwards
 * with setOnPayWaySelectListener, and taps made before that are ignored.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.utils.ResourceUtil;

import java.util.List;

public class PayListDialog extends BaseDialog {

    private GridView gridViewPayWay;
    private TextView tvAmount, tvDesc;
    private PayInfo payInfo;
    /**
     * The same list backs the grid adapter and the click handler, so a grid position is also an
     * index into it.
     */
    private List<PayWayList.PayWay> payWayList;
    private OnPayWaySelectListener payWaySelectListener;

    public static PayListDialog getInstance(Activity context, PayInfo payInfoBean, List<PayWayList.PayWay> payWayList) {
        return new PayListDialog(context, payInfoBean, payWayList);
    }

    private PayListDialog(Activity context, PayInfo payInfo, List<PayWayList.PayWay> payWayList) {
        super(context);
        // Neither the back key nor an outside touch closes this dialog; leaving goes through the
        // back arrow or whatever the listener does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.payWayList = payWayList;
        this.payInfo = payInfo;
        setContentView(ResourceUtil.getLayoutId("wan_fragment_pay"));
        // initView must run before initData, which writes into the views it looks up.
        initView();
        initData();

        if (context != null && !context.isFinishing()) {
            show();
        }
    }

    public void initView() {
        TextView tvTitle = (TextView) getViewByName("wan_tv_title");
        tvTitle.setText("支付中心");
        ImageView imgLogo = (ImageView) getViewByName("wan_img_logo");
        // The logo slot is reused as a back arrow.
        imgLogo.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_left"));
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow acts only when a listener is set; it dismisses first and then calls
                // onCancel.
                if (payWaySelectListener != null) {
                    dismiss();
                    payWaySelectListener.onCancel();
                }
            }
        });
        tvAmount = (TextView) getViewByName("wan_tv_pay_amount");
        tvDesc = (TextView) getViewByName("wan_tv_pay_decs");
        gridViewPayWay = (GridView) getViewByName("wan_gv_pay_way");
        gridViewPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (payWaySelectListener != null) {
                    // Selection does not dismiss; closing the dialog after a choice is left to the
                    // listener.
                    payWaySelectListener.onSelect(position, payWayList.get(position));
                }
            }
        });
    }

    public void setOnPayWaySelectListener(OnPayWaySelectListener payWaySelectListener) {
        this.payWaySelectListener = payWaySelectListener;
    }

    public void initData() {
        // For an amount of 6 the label reads ¥ 6 元.
        String amount = "¥ " + payInfo.getAmount() + " 元";
        tvAmount.setText(amount);
        tvDesc.setText(payInfo.getDesc());
        PayWayAdapter adapter = new PayWayAdapter(payWayList);
        gridViewPayWay.setAdapter(adapter);
    }


    public class PayWayAdapter extends BaseAdapter {
        private List<PayWayList.PayWay> payWayList;

        PayWayAdapter(List<PayWayList.PayWay> payWayList) {
            this.payWayList = payWayList;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid rather than a failure.
            return payWayList == null ? 0 : payWayList.size();
        }

        @Override
        public Object getItem(int position) {
            return payWayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled; the ViewHolder kept in the tag saves
            // repeated view lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getLayoutId("wan_item_pay_way"), null);
                viewHolder.imgPayWay = convertView.findViewById(ResourceUtil.getResId("img_item_pay_way_icon"));
                viewHolder.tvPayWay = convertView.findViewById(ResourceUtil.getResId("tv_item_pay_way_name"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String payWayName = payWayList.get(position).getPay_name();
            viewHolder.tvPayWay.setText(payWayName);
            // Several pay types share one icon: both alipay codes use the alipay image, unionpay
            // and chinapay share one, yeepay has its own, and wftpay, wxgfpay, zwxpay, xzfpay,
            // xcxpay and any unlisted type all use wan_pay_icon_wxpay.
            String imgName = "";
            switch (payWayList.get(position).getPay_type()) {
                case "alipay":
                    imgName = "wan_pay_icon_alipay";
                    break;
                case "chalipay":
                    imgName = "wan_pay_icon_alipay";
                    break;
                case "unionpay":
                    imgName = "wan_pay_icon_ylpay";
                    break;
                case "chinapay":
                    imgName = "wan_pay_icon_ylpay";
                    break;
                case "wftpay":
                    imgName = "wan_pay_icon_wxpay";
                    break;
                case "wxgfpay":
                    imgName = "wan_pay_icon_wxpay";
                    break;
                case "zwxpay":
                    imgName = "wan_pay_icon_wxpay";
                    break;
                case "xzfpay":
                    imgName = "wan_pay_icon_wxpay";
                    break;
                case "xcxpay":
                    imgName = "wan_pay_icon_wxpay";
                    break;
                case "yeepay":
                    imgName = "wan_pay_icon_yhpay";
                    break;
                default:
                    imgName = "wan_pay_icon_wxpay";
                    break;
            }
            viewHolder.imgPayWay.setBackgroundResource(ResourceUtil.getResMipmap(imgName));
            return convertView;
        }

        private class ViewHolder {
            ImageView imgPayWay;
            TextView tvPayWay;
        }
    }

    /**
     * Callback for the caller that owns the payment flow: onSelect gets the tapped index and its
     * PayWay, and onCancel follows the back arrow after the dialog is dismissed.
     */
    public interface OnPayWaySelectListener {
        void onSelect(int position, PayWayList.PayWay payWay);

        void onCancel();
    }
}
