/*
 * Shows a paged list of coupon entries, fetched from the server fifteen at a time into a
 * pull-to-refresh list. Pull-down goes back to page one and pull-up moves to the next page. Each
 * pull starts a GetCoupons task that reads the shared pageNumber in the background, then merges
 * its result into list on the UI thread. Tapping a row opens BrowserActivity with that row's link,
 * image, title and time.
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

public class CouponActivity extends BaseActivity
{
	TextView dog;
	PullToRefreshListView listView;
	CouponAdapter adapter;
	List<CouponBean> list = new ArrayList<CouponBean>();
	private Context context;
	private static int pageSize = 15;
	/**
	 * The 1-based page the next GetCoupons task requests. nextPage raises it before the request,
	 * and the result handler lowers it again when a later page fails or comes back empty.
	 */
	private int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		baseInit(R.layout.activity_coupon,
				getString(R.string.title_activity_coupon), true);
		findViews();

	}

	/**
	 * Cleared in onDestroy so that a task finishing after the screen is gone skips every dialog
	 * and view update.
	 */
	private boolean isRun = true;

	@Override
	public void onDestroy()
	{

		super.onDestroy();
		isRun = false;
	}

	private void findViews()
	{
		dog = (TextView) findViewById(R.id.dog);
		listView = (PullToRefreshListView) findViewById(R.id.list_coupon);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{

				lastPage();

			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{

				nextPage();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Bundle bundle = new Bundle();
				// The clicked position is one ahead of the list index, hence position - 1 on every
				// lookup. The row's getUrl value is sent as the id query parameter.
				bundle.putString("url",
						NetworkHelper.baseUrl + "getPreferentialPolicyContent?id="
								+ list.get(position - 1).getUrl());
				bundle.putString("imageUrl", list.get(position - 1)
						.getImagePath());
				bundle.putString("title", list.get(position - 1).getContent());
				bundle.putString("time", list.get(position - 1).getTimeLong());
				baseStart(BrowserActivity.class, bundle);
			}

		});
		adapter = new CouponAdapter(this, list);
		listView.setAdapter(adapter);
		// The first load starts here, after the adapter is attached, while pageNumber is still 1.
		CircleDialog.getInstance().showDialog(context, "正在加载列表", true);
		new GetCoupons().execute();
	}

	/**
	 * Pull-up asks for the following page, whose rows are appended in onPostExecute.
	 */
	private void nextPage()
	{
		pageNumber++;
		new GetCoupons().execute();
	}

	/**
	 * Pull-down goes back to page 1, whose result replaces the whole list.
	 */
	private void lastPage()
	{
		pageNumber = 1;
		new GetCoupons().execute();
	}

	class GetCoupons extends AsyncTask<String, String, List<CouponBean>>
	{

		@Override
		protected List<CouponBean> doInBackground(String... arg0)
		{
			// Reads pageNumber when the task runs, so it fetches whatever page the caller set just
			// before execute. The last argument is 2 on every request.
			return GetData.getCoupons(pageNumber, pageSize, 2);
		}

		@Override
		public void onPostExecute(List<CouponBean> result)
		{
			if (isRun)
			{
				CircleDialog.getInstance().dismiss();
				// The first-load spinner and the pull indicator are both closed whether the load
				// succeeded or failed.
				listView.onRefreshComplete();
				if (result == null)
				{
					ClspDialog.getInstance().show(context, "加载列表失败，是否重试？",
							new View.OnClickListener()
							{

								public void onClick(View v)
								{
									ClspDialog.getInstance().dismiss();
									CircleDialog.getInstance()
											.showDialog(context, "正在加载列表",
													true);
									new GetCoupons().execute();
								}
							});
					// Only a failed first page closes the screen on cancel. A failed later page
					// keeps the rows already shown and steps back, so the next pull-up asks it
					// again.
					if (pageNumber == 1)
					{
						ClspDialog.getInstance().setCancelOnClick(
								new View.OnClickListener()
								{

									public void onClick(View v)
									{
										ClspDialog.getInstance().dismiss();
										finish();
									}
								});
					} else
					{
						ClspDialog.getInstance().setCancelOnClick(
								new View.OnClickListener()
								{

									public void onClick(View v)
									{
										ClspDialog.getInstance().dismiss();
										pageNumber--;
									}
								});
					}
				} else
				{
					// The empty-state view appears only when page 1 itself is empty. An empty
					// later page leaves it hidden.
					if (pageNumber == 1 && result.size() == 0)
					{
						dog.setVisibility(View.VISIBLE);
					} else
					{
						dog.setVisibility(View.GONE);
					}
					if (pageNumber == 1)
					{
						// Page 1 swaps the list reference while later pages append to it, so the
						// current list must be handed to the adapter through refresh.
						list = result;
					} else
					{
						list.addAll(result);
					}
					if (result.size() == 0)
					{
						// An empty later page means there is no more data. For example, if page 3
						// returns nothing, pageNumber goes back to 2, so the next pull-up asks for
						// page 3 again.
						pageNumber--;
					}
					adapter.refresh(list);
				}
			}
		}
	}
}
