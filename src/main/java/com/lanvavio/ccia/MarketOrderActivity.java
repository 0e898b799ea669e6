/*
 * Shows the agent's market orders as a paged pull-to-refresh list. Pulling down reloads page one
 * and pulling up appends the next page; both go through GetOrder on a background task. The refresh
 * listeners and GetOrder share pageNumber: it is moved before each fetch and moved back in
 * onPostExecute when a later page comes back empty or fails. Tapping an order with status 0 loads
 * its payment details through GetDetails, passes them to BuyActivity through static setters, then
 * starts it. The static instance lets other code change an order's status in place, and isRun
 * drops task results once onDestroy has run.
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
import com.lanvavio.ccia.adapter.MarketOrderAdapter;
import com.lanvavio.ccia.bean.MarketOrderBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;

public class MarketOrderActivity extends BaseActivity {
	private static MarketOrderActivity instance;
	MarketOrderAdapter adapter;
	TextView dog;
	PullToRefreshListView listView;
	List<MarketOrderBean> list = new ArrayList<MarketOrderBean>();

	/**
	 * Sets the status on every entry whose id equals the given id, not only the first match, then
	 * redraws. Each entry's getId() must be non-null, because equals is called on it.
	 */
	public void setListToSuccessById(String id, int status) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				list.get(i).setStatus(status);
			}
		}
		// Passes the current list reference, which GetOrder may have replaced, so the adapter
		// draws the same list this activity holds.
		adapter.refresh(list);
	}

	/**
	 * Returns the last instance whose onCreate ran. It is null before that and after its
	 * onDestroy.
	 */
	public static MarketOrderActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		baseInit(R.layout.activity_market_order,
				getString(R.string.title_activity_market_order), baseFinish,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ApplicationHelper.callPhone(MarketOrderActivity.this,
								getString(R.string.service_phone));
					}
				});
		baseBtnRight().setImageResource(R.drawable.btn_phone);
		findViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Results arriving after this are dropped by the isRun checks in onPostExecute.
		isRun = false;
		instance = null;
	}

	private boolean isRun = true;

	private void findViews() {
		dog = (TextView) findViewById(R.id.dog);
		adapter = new MarketOrderAdapter(this, list);
		listView = (PullToRefreshListView) findViewById(R.id.list_marketOrder);
		listView.setAdapter(adapter);
		// BOTH turns on pull-down and pull-up, which map to lastPage and nextPage below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				if (list.get(position - 1).getStatus() == 0) {
					// Only orders with status 0 start a details fetch; a tap on any other status
					// does nothing.
					CircleDialog
							.getInstance()
							.showDialog(MarketOrderActivity.this,
									"\u6b63\u5728\u83b7\u53d6\u8ba2\u5355\u652f\u4ed8\u4fe1\u606f\uff0c\u7528\u4e8e\u91cd\u65b0\u652f\u4ed8", false);
					new GetDetails().execute(list.get(position - 1).getId());
				}
			}
		});
		// The first page is requested as soon as the views are wired, with pageNumber still at its
		// initial 1.
		CircleDialog.getInstance().showDialog(this,
				"\u6b63\u5728\u83b7\u53d6\u8ba2\u5355\u5217\u8868", true);
		new GetOrder().execute();
	}

	private static final int pageSize = 10;
	private int pageNumber = 1;

	/**
	 * Resetting to 1 makes onPostExecute replace the whole list instead of appending to it.
	 */
	private void lastPage() {
		pageNumber = 1;
		new GetOrder().execute();
	}

	private void nextPage() {
		// The page is advanced before the fetch. For example, page 2 becomes 3; if page 3 comes
		// back empty or null, onPostExecute sets it back to 2, so the next pull-up asks for page 3
		// again.
		pageNumber++;
		new GetOrder().execute();
	}

	class GetOrder extends AsyncTask<String, String, List<MarketOrderBean>> {

		@Override
		protected List<MarketOrderBean> doInBackground(String... params) {
			// pageNumber is read here when the worker runs, not when execute was called.
			return GetData.getMarketOrders(ApplicationHelper.getAgentId(),
					pageNumber, pageSize);
		}

		@Override
		public void onPostExecute(List<MarketOrderBean> result) {
			if (isRun) {
				CircleDialog.getInstance().dismiss();
				listView.onRefreshComplete();
				if (result != null) {
					// The empty-state view is shown only when the first page is empty. An empty
					// later page keeps the rows already loaded.
					if (pageNumber == 1 && result.size() == 0) {
						dog.setVisibility(View.VISIBLE);
					} else {
						dog.setVisibility(View.GONE);
					}
					if (pageNumber == 1) {
						// Page one swaps in the returned list object. adapter.refresh below hands
						// it the same reference, so setListToSuccessById keeps editing what is on
						// screen.
						MarketOrderActivity.this.list = result;
					} else {
						list.addAll(result);
					}
					if (result.size() == 0) {
						pageNumber--;
					}
					adapter.refresh(list);
				} else {
					// A failed first page offers a retry, which reruns GetOrder for the same page,
					// or a cancel, which closes the screen.
					if (result == null && pageNumber == 1) {
						ClspDialog.getInstance().show(
								MarketOrderActivity.this,
								"\u52a0\u8f7d\u8ba2\u5355\u5217\u8868\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\uff0c\u662f\u5426\u91cd\u8bd5\uff1f",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ClspDialog.getInstance().dismiss();
										CircleDialog.getInstance().showDialog(
												MarketOrderActivity.this,
												"\u6b63\u5728\u52a0\u8f7d\u8ba2\u5355\u5217\u8868",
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
						// A failed later page shows no dialog. It only steps back, so the next
						// pull-up retries the same page.
						pageNumber--;
					}
				}
			}
		}

	}

	class GetDetails extends AsyncTask<String, String, MarketOrderBean> {

		@Override
		protected MarketOrderBean doInBackground(String... params) {
			return GetData.getMarketOrderDetails(
					ApplicationHelper.getAgentId(), params[0]);
		}

		@Override
		public void onPostExecute(MarketOrderBean result) {
			// Dropped after onDestroy, so nothing is shown or started for a screen the user left.
			if (!isRun)
				return;
			CircleDialog.getInstance().dismiss();
			if (result == null) {
				ClspAlert.getInstance().show(MarketOrderActivity.this,
						"\u83b7\u53d6\u8ba2\u5355\u652f\u4ed8\u4fe1\u606f\u5931\u8d25");
			} else {
				// The order's fields are stored on BuyActivity before it starts, because only the
				// class is passed to baseStart.
				BuyActivity.setAllValues(result.getId(), result.getName(),
						result.getPrice(), result.getPhone(),
						result.getOrderNumber());
				baseStart(BuyActivity.class);
			}
		}

	}
}
