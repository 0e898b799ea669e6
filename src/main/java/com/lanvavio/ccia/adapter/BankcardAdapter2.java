/*
 * Shows bank cards as checkable list rows and keeps the set of checked cards inside the adapter.
 * Each bind redraws a row's checkbox from that set. Each tap adds or removes the row's card and
 * then asks PersonCardActivity to update its delete display. Replacing the data through refresh
 * empties the set and triggers the same update, so the activity never sees a selection left over
 * from the old list.
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.ccia.PersonCardActivity;
import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.utils.mLoad;

import java.util.ArrayList;
import java.util.List;

public class BankcardAdapter2 extends BaseAdapter {
    LayoutInflater inflater;
    List<BankcardBean> list;

    /**
     * Holds the checked cards. Matching goes through List.contains and remove, so it depends on
     * BankcardBean.equals. getSelectList hands out this live list, not a copy.
     */
    private List<BankcardBean> select = new ArrayList<BankcardBean>();

    public BankcardAdapter2(Context context, List<BankcardBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public List<BankcardBean> getSelectList() {
        return select;
    }

    /**
     * The selection is cleared before the activity is notified, so its display and the redrawn
     * rows both start with nothing checked.
     */
    public void refresh(List<BankcardBean> list) {
        this.list = list;
        select.clear();
        PersonCardActivity.getInstance().displayDelete();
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
        final BankcardBean bean = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bankcard3, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.info);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(bean.getName());
        // The card's content value is placed between the two fixed parts, so a content of 1234
        // reads 尾号1234储蓄卡.
        holder.content.setText("尾号" + bean.getContent() + "储蓄卡");
        mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), holder.image, mLoad.getInstance().options);

        // A focusable child inside a ListView row takes focus away from the row's own item clicks.
        holder.checkBox.setFocusable(false);
        // A recycled checkbox keeps whatever state it had for its previous card, so it is set from
        // the selection on every bind.
        if (select.contains(bean)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        final CheckBox cb = holder.checkBox;
        // A new listener is attached on each bind. This way a recycled checkbox toggles the bean
        // now at this position, not the one it was first built for.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select.contains(bean)) {
                    select.add(bean);
                    cb.setChecked(true);
                } else if (select.contains(bean)) {
                    select.remove(bean);
                    cb.setChecked(false);
                }
                PersonCardActivity.getInstance().displayDelete();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView content;
        CheckBox checkBox;
    }

}
