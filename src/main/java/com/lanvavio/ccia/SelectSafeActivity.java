/*
 * Shows the price breakdown held in ApplicationHelper's shared bean, loads a list of companies in
 * the background and lets the user pick one with radio buttons before going on to
 * SafeCarInfoActivity. onCreate binds the views and fills the price labels. It then starts
 * GetCompanys behind a progress dialog, and that task's result replaces the list and refreshes
 * SafeAdapter. checkedIndex holds the single selection: the radio listener in getView and
 * onItemClick both write it, and the next button reads it to store the chosen company id.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvavio.ccia.adapter.SafeDetailsAdapter;
import com.lanvavio.ccia.bean.SelectSafeBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;
import com.lanvavio.ccia.utils.ViewHelper;
import com.lanvavio.ccia.utils.mLoad;

import java.util.ArrayList;
import java.util.List;

public class SelectSafeActivity extends BaseSafeActivity implements
		AdapterView.OnItemClickListener {
	private TextView tv_jqx, tv_syx, tv_ccs, tv_total;
	ListView listView, listViewDetails;
	/**
	 * Starts empty so the adapter has a list before the fetch ends; GetCompanys swaps in its
	 * result, and the next button reads this field rather than the adapter's copy.
	 */
	List<SelectSafeBean> list = new ArrayList<SelectSafeBean>();
	SafeAdapter adapter;
	SafeDetailsAdapter detailsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
		baseContentView(R.layout.activity_select_safe);
		findViews();
		init();
		CircleDialog.getInstance().showDialog(this, "正在获取保险公司列表", false);
		new GetCompanys().execute();
	}

	private void findViews() {
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkedIndex starts at 0, so the first company is sent on when the user never
				// picks one. With no company loaded there is nothing to send on.
				if (list.isEmpty())
					return;
				ApplicationHelper.getSafeSelfBean().setSafeCompanyId(list.get(checkedIndex).getId());
				baseStart(SafeCarInfoActivity.class);
			}
		});

		tv_jqx = (TextView) findViewById(R.id.price_jqx);
		tv_syx = (TextView) findViewById(R.id.price_syx);
		tv_ccs = (TextView) findViewById(R.id.price_ccs);
		tv_total = (TextView) findViewById(R.id.price_total);
		listView = (ListView) findViewById(R.id.list_safe);
		listViewDetails = (ListView) findViewById(R.id.listView);
		adapter = new SafeAdapter(this, list);
		// The details rows come straight from the shared bean's list, so they show whatever an
		// earlier screen put there.
		detailsAdapter = new SafeDetailsAdapter(this, ApplicationHelper.getSafeSelfBean().getSafeDetailsList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listViewDetails.setAdapter(detailsAdapter);
		ViewHelper.setListViewHeightBasedOnChildren(listViewDetails);
	}

	private void init() {
		tv_jqx.setText("￥" + ApplicationHelper.getSafeSelfBean().getMoneyJqx());
		tv_syx.setText("￥" + ApplicationHelper.getSafeSelfBean().getMoneySyx());
		tv_ccs.setText("￥" + ApplicationHelper.getSafeSelfBean().getMoneyCcs());
		tv_total.setText("￥" + ApplicationHelper.getSafeSelfBean().getMoneyTotal());
	}

	/**
	 * Adapter position of the selected company; 0 preselects the first row. Each row's radio uses
	 * its position as its view id, so this value is also the id passed to findViewById to find the
	 * selected radio.
	 */
	private int checkedIndex = 0;

	class SafeAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<SelectSafeBean> list;

		public SafeAdapter(Context context, List<SelectSafeBean> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * Only replaces the adapter's reference; onPostExecute also sets the activity's list
		 * field, which the next button reads.
		 */
		public void refresh(List<SelectSafeBean> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SelectSafeBean bean = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_safe, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.numberShang = (TextView) convertView.findViewById(R.id.numberShang);
				holder.numberJiao = (TextView) convertView.findViewById(R.id.numberJiao);
				holder.jian = (ImageView) convertView.findViewById(R.id.jian);
				holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), holder.image, mLoad.getInstance().options);
			holder.name.setText(bean.getName());
			holder.numberShang.setText(bean.getNumberShang());
			holder.numberJiao.setText(bean.getNumberJiao());
			if (bean.isRecommend()) {
				holder.jian.setVisibility(View.VISIBLE);
			} else {
				holder.jian.setVisibility(View.GONE);
			}
			// Keeping the radio unfocusable lets the row itself take taps, so onItemClick still
			// fires for the row.
			holder.radio.setFocusable(false);
			// The position becomes the radio's view id, which is how both selection handlers later
			// find a row's radio with findViewById(checkedIndex).
			holder.radio.setId(position);
			holder.radio.setChecked(position == checkedIndex);
			// A fresh listener is set on every bind, and it reads the position back through
			// getId(), so a recycled row reports its current position.
			holder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						int previousIndex = SelectSafeActivity.this.checkedIndex;
						if (previousIndex != -1) {
							// Turns the adapter position into an index among visible children;
							// checkedIndex 5 with first visible 3 gives child 2. A negative result
							// means the old row has scrolled off the top, and getChildAt returns
							// null past the end, so nothing is unchecked then and getView redraws
							// that row from checkedIndex later.
							int childIndex = previousIndex
									- listView.getFirstVisiblePosition();
							if (childIndex >= 0) {
								View change = listView.getChildAt(childIndex);
								if(change != null){
									RadioButton check = (RadioButton) change.findViewById(checkedIndex);
									if(check != null)
										check.setChecked(false);
								}
							}
						}
						SelectSafeActivity.this.checkedIndex = buttonView.getId();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView image, jian;
		TextView name;
		TextView numberShang;
		TextView numberJiao;
		RadioButton radio;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
		System.out.println("取position和id的值:"+position+"--"+id);
		ListView listView = (ListView) arg0;
		// Tapping the row that is already selected does nothing. Otherwise the old visible radio
		// is unchecked and this row's radio is checked; checking it also runs the radio listener,
		// which sets checkedIndex to the same position.
		if (this.checkedIndex != position) {
			System.out.println("checkedIndex != arg2");
			int childIndex = this.checkedIndex
					- listView.getFirstVisiblePosition();
			if (childIndex >= 0) {
				View change = listView.getChildAt(childIndex);
				if(change != null){
					RadioButton check = (RadioButton) change.findViewById(this.checkedIndex);
					if(check != null)
						check.setChecked(false);
				}
			}
			RadioButton check = (RadioButton) arg1.findViewById(position);
			if(check != null)
				check.setChecked(true);
			this.checkedIndex = position;
		}
	}

	class GetCompanys extends AsyncTask<String, String, List<SelectSafeBean>> {
		@Override
		protected List<SelectSafeBean> doInBackground(String... arg0) {
			// Runs off the main thread; a null result counts as a failed fetch.
			return GetData.getSafeCompanys();
		}

		@Override
		public void onPostExecute(List<SelectSafeBean> result) {
			CircleDialog.getInstance().dismiss();
			// The retry shows the progress dialog again and starts a new GetCompanys, since an
			// AsyncTask instance can execute only once.
			if (result == null) {
				ClspDialog.getInstance().show(SelectSafeActivity.this, "获取保险公司列表失败，请检查你的网络，是否重试？", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(SelectSafeActivity.this, "正在获取保险公司列表", false);
						new GetCompanys().execute();
					}
				});
			} else {
				list = result;
				adapter.refresh(list);
				ViewHelper.setListViewHeightBasedOnChildren(listView);
			}
		}
	}

}
