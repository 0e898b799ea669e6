/*
 * Binds market orders to list rows and reuses inflated rows through a ViewHolder kept in the view
 * tag. Each bind fills the name, time, order id, phone and two prices as prefixed text. It then
 * styles a status button and shows or hides the paid-price block according to the order's status
 * code. The stored Context is used only to read the status text colors, and refresh swaps the
 * backing list and redraws.
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.MarketOrderBean;

import java.util.List;

public class MarketOrderAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<MarketOrderBean> list;

    public MarketOrderAdapter(Context context, List<MarketOrderBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to it appear on the
     * next redraw.
     */
    public void refresh(List<MarketOrderBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketOrderBean bean = list.get(position);
        ViewHolder holder;
        // A row is inflated and its views looked up only when the ListView offers no row for
        // reuse; otherwise the cached holder is taken from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_market_order, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.priceReally = (TextView) convertView.findViewById(R.id.price_really);
            holder.status = (TextView) convertView.findViewById(R.id.btn_order);
            holder.really_price_layout = (LinearLayout) convertView.findViewById(R.id.really_price_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(bean.getName());
        holder.time.setText("时间:" + bean.getTime());
        holder.orderNumber.setText("订单号:" + bean.getId());
        holder.phone.setText("客户电话:" + bean.getPhone());
        // Prices are appended as returned after the ￥ sign, so a price of 99.5 shows as ￥99.5.
        holder.price.setText("￥" + bean.getPrice());
        holder.priceReally.setText("￥" + bean.getPriceReally());
        // Only codes 0, 1 and 4 are styled. Any other code leaves the recycled row's status text,
        // background, text color and paid-price visibility exactly as the last bind set them.
        switch (bean.getStatus()) {
            case 0:
                holder.status.setText("待付款");
                holder.status.setBackgroundResource(R.drawable.bg_btn_red);
                holder.status.setTextColor(context.getResources().getColor(R.color.price));
                holder.really_price_layout.setVisibility(View.GONE);
                break;
            case 1:
                holder.status.setText("已付款");
                holder.status.setBackgroundResource(R.drawable.bg_btn_yellow);
                holder.status.setTextColor(context.getResources().getColor(R.color.btn_yellow));
                // Code 1 is the only case that makes the paid-price block visible; codes 0 and 4
                // hide it.
                holder.really_price_layout.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.status.setText("失效");
                holder.status.setBackgroundResource(R.drawable.bg_btn_gray2);
                holder.status.setTextColor(context.getResources().getColor(R.color.btn_gray));
                holder.really_price_layout.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's views after the first inflate so that reused rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView name;
        TextView time;
        TextView orderNumber;
        TextView phone;
        LinearLayout priceLayout;
        TextView price;
        TextView priceReally;
        LinearLayout really_price_layout;
        TextView status;
    }
}
