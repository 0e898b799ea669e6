/*
 * Binds orders to a compact row of plate, company and colored status text, with alternating row
 * backgrounds. Rows are reused through a ViewHolder in the view tag, so the background and status
 * are set on every bind to overwrite the recycled row's values. Unlike OrderAdapter, it needs no
 * resources beyond the layout, because the status colors and the odd-row tint are parsed from hex
 * strings.
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.OrderBean;

import java.util.List;

public class OrderAdapter2 extends BaseAdapter {
    LayoutInflater inflater;
    List<OrderBean> list;

    /**
     * Keeps the caller's list by reference; refresh swaps in another list and redraws.
     */
    public OrderAdapter2(Context context, List<OrderBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void refresh(List<OrderBean> list) {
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
        OrderBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_new, null);
            holder = new ViewHolder();
            holder.color = (LinearLayout) convertView.findViewById(R.id.ll_color);
            holder.plate = (TextView) convertView.findViewById(R.id.plate);
            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.plate.setText(bean.getPlate());
        holder.company.setText(bean.getSafeCompany());

        changeDisplayWithStatus(bean.getStatus(), holder.status);


        // Even positions get white and odd positions the parsed tint, so positions 0 and 2 are
        // white while 1 and 3 are tinted. The stripe follows row position, not the data, so it
        // stays alternating after a refresh reorders items.
        if (position % 2 == 0) {
            holder.color.setBackgroundColor(Color.WHITE);
        } else {
            holder.color.setBackgroundColor(Color.parseColor("#e8fdf4"));
        }

        return convertView;
    }


    /**
     * Handles codes 1 to 6. Code 6 is handled here, unlike the other order adapters. Codes outside
     * 1 to 6 show no status.
     */
    public void changeDisplayWithStatus(int status, TextView tv) {
        switch (status) {
            case 1:
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setText("核保中");
                break;
            case 2:
                tv.setTextColor(Color.parseColor("#fa0200"));
                tv.setText("待付款");
                break;
            case 3:
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setText("已付款");
                break;
            case 4:
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setText("已完成");
                break;
            case 5:
                tv.setTextColor(Color.parseColor("#019c00"));
                tv.setText("已失效");
                break;
            case 6:
                tv.setTextColor(Color.parseColor("#019c00"));
                tv.setText("拒绝");
                break;
            default:
                // The text is cleared but the color keeps whatever an earlier bind set, and that
                // color shows again once a known code reaches this recycled row.
                tv.setText("");
                break;
        }
    }


    /**
     * Caches the four views found on first inflate. color is the row container whose background is
     * striped.
     */
    static class ViewHolder {
        LinearLayout color;
        TextView plate;
        TextView company;
        TextView status;
    }

}
