/*
 * Shows the agent's sales orders as a paged pull-to-refresh list. Pulling down reloads page one
 * and pulling up appends the next page through GetOrder. pageNumber is shared between the refresh
 * listeners and GetOrder, and onPostExecute steps it back when a later page is empty or fails.
 * Tapping a row opens OrderDetailsActivity with that order's id in a bundle. The static instance
 * lets other code replace one order in place through replaceById, and isRun drops results after
 * onDestroy.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavio.ccia.adapter.OrderAdapter2;
import com.lanvavio.ccia.bean.OrderBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
	private static OrderActivity instance;
	OrderAdapter2 adapter;
	TextView dog;
	PullToRefreshListView listView;
	List<OrderBean> list = new ArrayList<OrderBean>();

	/**
	 * Puts the given bean in place of every entry whose id matches, then redraws. Each entry's
	 * getId() must be non-null.
	 */
	public void replaceById(String id, OrderBean bean) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				list.set(i, bean);
			}
		}
		adapter.refresh(list);
	}

	/**
	 * Returns the last instance whose onCreate ran. It is null before that and after its
	 * onDestroy.
	 */
	public static OrderActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		baseInit(R.layout.activity_order,
				getString(R.string.title_activity_order), baseFinish,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ApplicationHelper.callPhone(OrderActivity.this,
								getString(R.string.service_phone));
					}
				});
		baseBtnRight().setImageResource(R.drawable.btn_phone);
		findViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		instance = null;
	}

	private boolean isRun = true;

	private void findViews() {
		dog = (TextView) findViewById(R.id.dog);
		adapter = new OrderAdapter2(this, list);
		listView = (PullToRefreshListView) findViewById(R.id.list_order);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				Bundle bundle = new Bundle();
				// The order id goes to the details screen under the key "id".
				bundle.putString("id", list.get(position - 1).getId());
				baseStart(OrderDetailsActivity.class, bundle);
			}

		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				lastPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPage();
			}
		});
		// The first page is requested as soon as the views are wired, with pageNumber still at 1.
		CircleDialog.getInstance().showDialog(this,
				"\u6b63\u5728\u83b7\u53d6\u9500\u552e\u8ba2\u5355\u5217\u8868", true);
		new GetOrder().execute();
	}

	private static final int pageSize = 10;
	private int pageNumber = 1;

	/**
	 * Setting page 1 makes onPostExecute replace the list rather than append to it.
	 */
	private void lastPage() {
		pageNumber = 1;
		new GetOrder().execute();
	}

	private void nextPage() {
		// Advanced before the fetch. For example, page 4 becomes 5; if page 5 returns nothing,
		// onPostExecute restores 4, so the next pull-up requests 5 again.
		pageNumber++;
		new GetOrder().execute();
	}

	class GetOrder extends AsyncTask<String, String, List<OrderBean>> {

		@Override
		protected List<OrderBean> doInBackground(String... params) {
			return GetData.getOrders(ApplicationHelper.getAgentId(),
					pageNumber, pageSize);
		}

		@Override
		public void onPostExecute(List<OrderBean> result) {
			if (isRun) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if (result != null) {
					// The empty-state view appears only when page one is empty. An empty later
					// page keeps the loaded rows and hides it.
					if (pageNumber == 1 && result.size() == 0) {
						dog.setVisibility(View.VISIBLE);
					} else {
						dog.setVisibility(View.GONE);
					}
					if (pageNumber == 1) {
						// Page one replaces the list object, and refresh below hands the new
						// reference to the adapter, so replaceById edits the displayed list.
						OrderActivity.this.list = result;
					} else {
						list.addAll(result);
					}
					if (result.size() == 0) {
						pageNumber--;
					}
					adapter.refresh(list);
				} else {
					// A failed first page shows a dialog: retry reruns GetOrder for page one, and
					// cancel closes the screen.
					if (result == null && pageNumber == 1) {
						ClspDialog.getInstance().show(
								OrderActivity.this,
								"\u52a0\u8f7d\u8ba2\u5355\u5217\u8868\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\uff0c\u662f\u5426\u91cd\u8bd5\uff1f",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ClspDialog.getInstance().dismiss();
										CircleDialog.getInstance().showDialog(
												OrderActivity.this,
												"\u6b63\u5728\u52a0\u8f7d\u9500\u552e\u8ba2\u5355\u5217\u8868",
												true);
										new GetOrder().execute();
									}
								});
						ClspDialog.getInstance().setCancelOnClick(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ClspDialog.getInstance().dismiss();
										finish();
									}
								});
					} else if (result == null && pageNumber > 1) {
						// A failed later page steps back silently, so the next pull-up retries
						// that page.
						pageNumber--;
					}
				}
			}
		}

	}
}
