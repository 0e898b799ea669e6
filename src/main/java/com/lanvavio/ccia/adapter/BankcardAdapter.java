/*
 * Feeds a list view with the agent's bank cards, one row per BankcardBean: the bank image loaded
 * through mLoad, the bank name, and the card tail inside a fixed phrase. Rows are recycled through
 * a ViewHolder kept in each row's tag.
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
import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.utils.mLoad;

import java.util.List;

/**
 * Bank cards of the agent: bank icon, bank name and card tail.
 */
public class BankcardAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<BankcardBean> list;

	public BankcardAdapter(Context context, List<BankcardBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the held list reference rather than copying the list, then redraws; the list must
	 * not be null, since getCount calls size on it.
	 */
	public void refresh(List<BankcardBean> list) {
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
		BankcardBean bean = list.get(position);
		ViewHolder holder;
		// A new row is inflated only when no recycled one is offered; its child views are found
		// once and stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bankcard, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), holder.image, mLoad.getInstance().options);
		holder.name.setText(bean.getName());
		holder.content.setText("尾号" + bean.getContent() + "储蓄卡");
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;
	}
}
