/*
 * Turns a list of SafeDetailsBean items into rows of name, price and underwriting price, reusing
 * row views through a ViewHolder tag. The list is kept by reference from the constructor and there
 * is no refresh method, so changes to it show only after the adapter is notified.
 */
package com.lanvavio.ccia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.SafeDetailsBean;

import java.util.List;

/**
 * Insurance items with their price and underwriting price. As on the order screen, "-" means no
 * underwriting price and is shown bare.
 */
public class SafeDetailsAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<SafeDetailsBean> list;

	public SafeDetailsAdapter(Context context, List<SafeDetailsBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
		SafeDetailsBean bean = list.get(position);
		ViewHolder holder;
		// A row is inflated only when none is offered for reuse. The tagged holder saves looking
		// up the three text views again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_safe_details, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.priceHebao = (TextView) convertView.findViewById(R.id.price_hebao);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(bean.getName());
		holder.price.setText("￥" + bean.getPrice());
		// The string "-" is shown without the yuan sign. Any other value, e.g. "980", shows as
		// ￥980.
		if ("-".equals(bean.getPriceHebao())) {
			holder.priceHebao.setText("-");
		} else {
			holder.priceHebao.setText("￥" + bean.getPriceHebao());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView price;
		TextView priceHebao;
	}
}
