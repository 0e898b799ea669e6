/*
 * Feeds a list view with market services that pay commission back. Each MarketWithBean gives an
 * image, a name, a percent shown as "返佣N%" and a range string. The image is loaded with mLoad's
 * optionService display options, not the options the other adapters use. Rows are reused through a
 * ViewHolder kept in the row tag.
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.MarketWithBean;
import com.lanvavio.ccia.utils.mLoad;

import java.util.List;

/**
 * Market services that pay commission back: image, name, back percent and range.
 */
public class MarketWithAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<MarketWithBean> list;

	public MarketWithAdapter(Context context, List<MarketWithBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the list reference and redraws; the caller keeps ownership of the list, which must
	 * not be null since getCount reads its size.
	 */
	public void refresh(List<MarketWithBean> list) {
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
		MarketWithBean bean = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_market_with, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.percent = (TextView) convertView.findViewById(R.id.percent);
			holder.range = (TextView) convertView.findViewById(R.id.range);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), holder.image, mLoad.getInstance().optionService);
		holder.name.setText(bean.getName());
		// The percent is placed as given, so a bean value of 5 reads 返佣5%.
		holder.percent.setText("返佣" + bean.getPercent() + "%");
		holder.range.setText(bean.getRange());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView percent;
		TextView range;
	}
}
