/*
 * Builds a list of up to three drivers, each with four values entered in a ClspDriver dialog, and
 * shows them by name in a ListView. Add opens a blank dialog. Tapping a row opens the dialog
 * pre-filled for editing, with its cancel button turned into a delete button. refresh keeps the
 * adapter's list reference in step with the activity's list and hides the empty hint td when
 * entries exist. Next stores the list in the shared SafeSelfBean both as JSON and as a list, then
 * opens SafeImageActivity, while init restores a saved non-empty list.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.bean.DriverBean;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDriver;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;

import java.util.ArrayList;
import java.util.List;

public class SafeDriverActivity extends BaseSafeActivity {
	TextView td;
	private ListView listView;

	/**
	 * Starts empty; init may replace it with the list returned by the bean, and later adds and
	 * removals then act on that list object.
	 */
	List<DriverBean> list = new ArrayList<>();
	DriverAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
		baseContentView(R.layout.activity_safe_driver);
		findViews();
		init();
	}

	/**
	 * 绑定视图
	 */
	private void findViews() {
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drivers are stored twice, as JSON from driverToJson and as the list itself.
				ApplicationHelper.getSafeSelfBean().setDriversJson(
						ApplicationHelper.driverToJson(list));
				ApplicationHelper.getSafeSelfBean().setDrivers(list);
				baseStart(SafeImageActivity.class);
			}
		});
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit is checked when the dialog opens: with two drivers the dialog opens,
				// with three the alert shows instead.
				if (list.size() < 3)// 最多添加三个
					ClspDriver.getInstance().show(SafeDriverActivity.this,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// When isOver returns false the dialog stays open and an alert
									// says every item is required; otherwise a new DriverBean is
									// built from the dialog's four fields.
									if (ClspDriver.getInstance().isOver()) {
										DriverBean driver = new DriverBean();
										driver.setJsry(ClspDriver.getInstance().ed_jsry
												.getText().toString());
										driver.setJszh(ClspDriver.getInstance().ed_jszh
												.getText().toString());
										driver.setLzrq(ClspDriver.getInstance().tv_lzrq
												.getText().toString());
										driver.setJzlx(ClspDriver.getInstance().tv_jzlx
												.getText().toString());
										list.add(driver);
										// refresh gets the same list so both the rows and the
										// empty hint update.
										adapter.refresh(list);
										ClspDriver.getInstance().dismiss();
									} else
										ClspAlert.getInstance().show(
												SafeDriverActivity.this,
												"每一项都是必须填写的");
								}
							});
				else
					ClspAlert.getInstance().show(SafeDriverActivity.this,
							"最多添加三个驾驶员");
			}
		});
		td = (TextView) findViewById(R.id.td);
		listView = (ListView) findViewById(R.id.list_driver);
		// The adapter is created here, before init runs, so init's refresh call has an adapter;
		// refresh also uses td, which is looked up just above.
		adapter = new DriverAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The tapped row's bean is edited in place, so no set into the list is needed and
				// refresh only redraws.
				final DriverBean driver = list.get(position);
				ClspDriver.getInstance().show(SafeDriverActivity.this,
						driver.getJsry(), driver.getJszh(), driver.getLzrq(),
						driver.getJzlx(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (ClspDriver.getInstance().isOver()) {
									driver.setJsry(ClspDriver.getInstance().ed_jsry
											.getText().toString());
									driver.setJszh(ClspDriver.getInstance().ed_jszh
											.getText().toString());
									driver.setLzrq(ClspDriver.getInstance().tv_lzrq
											.getText().toString());
									driver.setJzlx(ClspDriver.getInstance().tv_jzlx
											.getText().toString());
									adapter.refresh(list);
									ClspDriver.getInstance().dismiss();

								} else
									ClspAlert.getInstance().show(
											SafeDriverActivity.this,
											"每一项都是必须填写的");
							}
						});
				// The cancel button is relabelled 删除 and given a delete listener after show. It
				// removes the position captured at tap time, which is the row that was tapped.
				ClspDriver.getInstance().btn_cancel.setText("删除");
				ClspDriver.getInstance().btn_cancel
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								list.remove(position);
								adapter.refresh(list);
								ClspDriver.getInstance().dismiss();
							}
						});
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Only a non-null, non-empty saved list replaces the local one; otherwise refresh is not
		// called and td keeps its layout visibility.
		if (ApplicationHelper.getSafeSelfBean().getDrivers() != null)
			if (ApplicationHelper.getSafeSelfBean().getDrivers().size() != 0) {
				list = ApplicationHelper.getSafeSelfBean().getDrivers();
				adapter.refresh(list);
			}
	}

	/**
	 * Caches the name TextView on each row view so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView name;
	}

	class DriverAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<DriverBean> list;

		public DriverAdapter(Context context, List<DriverBean> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * 刷新
		 */
		public void refresh(List<DriverBean> list) {
			// td is visible only when the list is empty; with one or more drivers it is hidden.
			if ((list.size() != 0))
				td.setVisibility(View.GONE);
			else
				td.setVisibility(View.VISIBLE);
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
			// The position serves as the id, so ids shift after a removal.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DriverBean driver = list.get(position);
			// A row view is inflated only when ListView has none to recycle; recycled views get
			// their holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_driver, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.name.setText(driver.getJsry());
			return convertView;
		}
	}
}
