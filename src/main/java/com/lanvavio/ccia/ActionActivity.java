/*
 * Shows the latest offers as a pull-to-refresh list loaded in pages of 15 coupons. Pulling down
 * reloads page 1 and pulling up moves pageNumber forward; both start a GetCoupons task that
 * fetches the page held in pageNumber. Back on the main thread, the task replaces the list for
 * page 1 or appends to it otherwise. The list, adapter and pageNumber are shared by the listeners
 * and the tasks. Tapping a row opens BrowserActivity with that offer's details.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavio.ccia.adapter.CouponAdapter;
import com.lanvavio.ccia.bean.CouponBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新优惠列表
 * 
 */
public class ActionActivity extends BaseActivity {

	CouponAdapter adapter;
	PullToRefreshListView listView;
	/**
	 * Backing data for the adapter. Page 1 replaces this reference with the returned list, so the
	 * new list is handed to the adapter through refresh.
	 */
	List<CouponBean> list = new ArrayList<CouponBean>();
	private Context context;
	/**
	 * Empty-state view, shown only when page 1 comes back with no items.
	 */
	TextView dog;
	private static int pageSize = 15;
	/**
	 * 1-based page index, read by the background task when it runs and changed only on the main
	 * thread.
	 */
	private int pageNumber = 1;
	/**
	 * Cleared in onDestroy, so a task that finishes after the screen closes leaves views and
	 * dialogs alone.
	 */
	private boolean isRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		baseInit(R.layout.activity_action, getString(R.string.title_activity_action), true);
		findViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}

	private void findViews() {
		dog = (TextView) findViewById(R.id.dog);
		listView = (PullToRefreshListView) findViewById(R.id.list_coupon);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPage();
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// position is one ahead of the index into list, hence position - 1 when picking
				// the bean.
				bundle.putString("url", NetworkHelper.baseUrl + "getPreferentialPolicyContent?id="
						+ list.get(position - 1).getUrl());
				bundle.putString("imageUrl", list.get(position - 1).getImagePath());
				bundle.putString("title", list.get(position - 1).getContent());
				bundle.putString("time", list.get(position - 1).getTimeLong());

				baseStart(BrowserActivity.class, bundle);
			}
		});
		adapter = new CouponAdapter(this, list);
		listView.setAdapter(adapter);
		CircleDialog.getInstance().showDialog(context, "正在加载列表", true);
		new GetCoupons().execute();
	}

	/**
	 * 加载下一页
	 */
	private void nextPage() {
		// Incremented before the request and rolled back in onPostExecute if the page is empty, or
		// when its failed load is cancelled.
		pageNumber++;
		new GetCoupons().execute();
	}

	/**
	 * 加载第一页
	 */
	private void lastPage() {
		pageNumber = 1;
		new GetCoupons().execute();
	}

	class GetCoupons extends AsyncTask<String, String, List<CouponBean>> {

		@Override
		protected List<CouponBean> doInBackground(String... arg0) {
			return GetData.getCoupons(pageNumber, pageSize, 1);
		}

		@Override
		public void onPostExecute(List<CouponBean> result) {
			if (!isRun)
				return;
			CircleDialog.getInstance().dismiss();
			listView.onRefreshComplete();
			if (result == null) {
				ClspDialog.getInstance().show(context, "加载列表失败，是否重试？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(context, "正在加载列表", true);
						new GetCoupons().execute();
					}
				});
				// Cancelling a failed first page closes the screen, since nothing is shown yet.
				// Cancelling a failed later page steps pageNumber back, so the next pull-up asks
				// for that page again.
				if (pageNumber == 1) {
					ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							finish();
						}
					});
				} else {
					ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							pageNumber--;
						}
					});
				}
			} else {
				// Example: with 30 items shown, a pull-up to page 3 that returns empty appends
				// nothing, keeps the empty view hidden and steps pageNumber back to 2.
				if (pageNumber == 1 && result.size() == 0) {
					dog.setVisibility(View.VISIBLE);
				} else {
					dog.setVisibility(View.GONE);
				}
				if (pageNumber == 1) {
					list = result;
				} else {
					list.addAll(result);
				}
				if (result.size() == 0) {
					pageNumber--; // 超界返回，返回值为空时，不继续增加，防止超界
				}
				adapter.refresh(list);
			}
		}
	}
}
