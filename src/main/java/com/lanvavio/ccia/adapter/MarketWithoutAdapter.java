/*
 * Feeds a list of MarketWithoutBean rows to a list or grid view, filling one reused row per
 * getView call with name, price and range. The list is held by reference, so refresh swaps it in
 * and asks the view to draw again.
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.MarketWithoutBean;

import java.util.List;

/**
 * Market services without commission back, shown in a grid: name, price and range.
 */
public class MarketWithoutAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MarketWithoutBean> list;

	public MarketWithoutAdapter(Context context, List<MarketWithoutBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the held list rather than copying it. notifyDataSetChanged makes the view call
	 * getCount and getView again.
	 */
	public void refresh(List<MarketWithoutBean> list) {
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
		MarketWithoutBean bean = list.get(position);
		ViewHolder holder;
		// A null convertView means no row can be reused. One is inflated and its text views are
		// stored in a ViewHolder tag, so a reused row skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_market_without, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.range = (TextView) convertView.findViewById(R.id.range);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(bean.getName());
		// The price gets a yuan sign in front, e.g. "12.5" shows as ￥12.5.
		holder.price.setText("￥" + bean.getPrice());
		holder.range.setText(bean.getRange());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView price;
		TextView range;
	}
}
