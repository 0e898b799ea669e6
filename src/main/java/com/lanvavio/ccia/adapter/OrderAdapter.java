/*
 * Binds orders to list rows that show an image loaded through the mLoad singleton, a company name,
 * a plate, two labelled prices and two amounts. The row's status code drives two helpers.
 * changeTextWithStatus styles the status button, and changeDisplayWithStatus shows or hides the
 * two price blocks; both handle the same codes 1 to 5. Rows are recycled through a ViewHolder kept
 * in the view tag, so any field a helper skips keeps its previous value. The adapter stores no
 * Context, so the helpers read colors through MyApplication.getContext().
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.ccia.MyApplication;
import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.OrderBean;
import com.lanvavio.ccia.utils.mLoad;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<OrderBean> list;

    public OrderAdapter(Context context, List<OrderBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the list reference and redraws. The list is not copied, so later edits to the
     * caller's list show on the next redraw.
     */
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
        // The layout is inflated and searched only for a fresh row; reused rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            // The company name goes into the view with id name, the first amount into price and
            // the second into price_really.
            holder.safeCompany = (TextView) convertView.findViewById(R.id.name);
            holder.plate = (TextView) convertView.findViewById(R.id.plate);
            holder.priceJqx = (TextView) convertView.findViewById(R.id.jqx);
            holder.priceSyx = (TextView) convertView.findViewById(R.id.syx);
            holder.priceHebao = (TextView) convertView.findViewById(R.id.price);
            holder.priceShifukuan = (TextView) convertView.findViewById(R.id.price_really);
            holder.status = (TextView) convertView.findViewById(R.id.btn_order);
            holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);
            holder.reallyPriceLayout = (LinearLayout) convertView.findViewById(R.id.really_price_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image is requested on every bind so that a recycled ImageView is pointed at this
        // order's path. The display options come from the same singleton.
        mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), holder.image, mLoad.getInstance().options);
        holder.safeCompany.setText(bean.getSafeCompany());
        holder.plate.setText(bean.getPlate());
        // Each price is appended after its label and ￥ sign as returned, so a value of 950 reads
        // 交强险:￥950.
        holder.priceJqx.setText("交强险:￥" + bean.getPriceJqx());
        holder.priceSyx.setText("商业险:￥" + bean.getPriceSyx());
        holder.priceHebao.setText("￥" + bean.getPriceHebao());
        holder.priceShifukuan.setText("￥" + bean.getPriceShifukuan());
        // Both helpers receive the same status, which keeps the button label and the visible price
        // blocks in step.
        changeTextWithStatus(bean.getStatus(), holder.status);
        changeDisplayWithStatus(bean.getStatus(), holder.priceLayout, holder.reallyPriceLayout);

        return convertView;
    }

    /**
     * Codes 1 and 5 hide both, 2 shows only priceLayout, and 3 and 4 show both. Any other code
     * leaves the recycled row's visibility unchanged.
     */
    public void changeDisplayWithStatus(int status, View priceLayout, View reallyPriceLayout) {
        // Cases 3 and 4 set the same visibility, and so do cases 1 and 5; they are listed
        // separately but behave alike.
        switch (status) {
            case 1:
                priceLayout.setVisibility(View.GONE);
                reallyPriceLayout.setVisibility(View.GONE);
                break;
            case 2:
                priceLayout.setVisibility(View.VISIBLE);
                reallyPriceLayout.setVisibility(View.GONE);
                break;
            case 3:
                priceLayout.setVisibility(View.VISIBLE);
                reallyPriceLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                priceLayout.setVisibility(View.VISIBLE);
                reallyPriceLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                priceLayout.setVisibility(View.GONE);
                reallyPriceLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Styles the status button with a label, a text color and a background for codes 1 to 5. Any
     * other code leaves the recycled button's text and styling unchanged. Resources come from the
     * application context, so the method works on any TextView passed in, not only this adapter's
     * rows.
     */
    public void changeTextWithStatus(int status, TextView view) {
        switch (status) {
            case 1:
                view.setText("核保中");
                view.setTextColor(MyApplication.getContext().getResources().getColor(R.color.btn_green));
                view.setBackgroundResource(R.drawable.bg_btn_green2);
                break;
            case 2:
                view.setText("待付款");
                view.setTextColor(MyApplication.getContext().getResources().getColor(R.color.price));
                view.setBackgroundResource(R.drawable.bg_btn_red);
                break;
            case 3:
                view.setText("已付款");
                view.setTextColor(MyApplication.getContext().getResources().getColor(R.color.btn_yellow));
                view.setBackgroundResource(R.drawable.bg_btn_yellow);
                break;
            case 4:
                view.setText("已完成");
                view.setTextColor(MyApplication.getContext().getResources().getColor(R.color.btn_blue));
                view.setBackgroundResource(R.drawable.bg_btn_blue);
                break;
            case 5:
                view.setText("已失效");
                view.setTextColor(MyApplication.getContext().getResources().getColor(R.color.btn_gray));
                view.setBackgroundResource(R.drawable.bg_btn_gray2);
                break;
        }
    }


    /**
     * Caches the row's views on first inflate. priceLayout and reallyPriceLayout are the blocks
     * whose visibility changeDisplayWithStatus switches.
     */
    static class ViewHolder {
        ImageView image;
        TextView safeCompany;
        TextView plate;
        TextView priceJqx;
        TextView priceSyx;
        LinearLayout priceLayout;
        TextView priceHebao;
        TextView priceShifukuan;
        LinearLayout reallyPriceLayout;
        TextView status;
    }

}
