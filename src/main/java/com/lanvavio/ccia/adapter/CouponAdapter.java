/*
 * Feeds a list view with coupons or activities, one row per CouponBean: its image loaded through
 * mLoad, its text, and its time string as the bean gives it. Recycled rows keep their child views
 * in a ViewHolder tag, so each getView only binds data again.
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
import com.lanvavio.ccia.bean.CouponBean;
import com.lanvavio.ccia.utils.mLoad;

import java.util.List;

/**
 * Coupon and activity list: image, title and MM-dd date.
 */
public class CouponAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<CouponBean> list;

	public CouponAdapter(Context context, List<CouponBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Swaps in the new list reference and asks the view to redraw; a null list would fail in
	 * getCount.
	 */
	public void refresh(List<CouponBean> list) {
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
		// Ids are just positions, so they change whenever refresh brings in a list in another
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponBean bean = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_coupon, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.content = (TextView) convertView.findViewById(R.id.text);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), holder.image, mLoad.getInstance().options);
		holder.content.setText(bean.getContent());
		holder.time.setText(bean.getTime());
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView content;
		TextView time;
	}
}
