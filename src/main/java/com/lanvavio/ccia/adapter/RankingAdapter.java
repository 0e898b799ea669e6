/*
 * Draws ranking rows, each with a name, a code and a RankingBar built from the entry's money and
 * the shared maxLength. Whether bars animate is held in needAnimation. getView turns it off once
 * it binds a row at position 8 or later. refresh and setNeedAnimation are the only ways to turn it
 * back on.
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.RankingBean;
import com.lanvavio.ccia.tools.RankingBar;

import java.util.List;

public class RankingAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<RankingBean> list;
    /**
     * Passed unchanged to every RankingBar together with the entry's money.
     */
    int maxLength;
    boolean needAnimation = true;

    public RankingAdapter(Context context, List<RankingBean> list, int maxLength) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.maxLength = maxLength;
    }

    public void refresh(List<RankingBean> list, boolean needAnimation) {
        this.list = list;
        this.needAnimation = needAnimation;
        notifyDataSetChanged();
    }

    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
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
        RankingBean bean = list.get(position);
        // convertView is ignored and a new row is inflated on every call, so the ViewHolder is
        // only a local and is never stored in a tag.
        convertView = inflater.inflate(R.layout.item_ranking, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.ranking_head);
        holder.code = (TextView) convertView.findViewById(R.id.rankingCode);
        holder.rankingBar = (RankingBar) convertView.findViewById(R.id.ranking);
        holder.name.setText(bean.getName());
        holder.code.setText(bean.getCode());
        // needAnimation is shared across rows. Once it turns false, every later bind draws without
        // animation, including rows 0 to 7 when the list scrolls back to them.
        if (needAnimation) {
            holder.rankingBar.initWithAnimation(bean.getMoney(), maxLength);
        } else {
            holder.rankingBar.initWithoutAnimation(bean.getMoney(), maxLength);
        }
        // stop animating once a row at position 8 or later has been shown
        if (position >= 8) {
            needAnimation = false;
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        RankingBar rankingBar;
        TextView code;
    }
}
