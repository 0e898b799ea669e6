/*
 * Shows a paged list of commission records for the current agent, ten per page. Pull-down reloads
 * page 1 and pull-up requests the next page. Each load starts a GetBrokerages task that fetches
 * one page off the main thread. Its result callback either replaces the shared list (page 1) or
 * appends to it, then hands the list to BrokerageAdapter. pageNumber is the shared cursor: it
 * moves before a fetch and moves back when a later page comes back empty or a failed load is
 * cancelled. The isRun flag, cleared in onDestroy, keeps late results from touching a closed
 * screen.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavio.ccia.bean.BrokerageBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;

public class BrokerageDetailsActivity extends BaseActivity {
	private static final int pageSize=10;
	BrokerageAdapter adapter;
	TextView dog;
	/**
	 * Shared with the adapter; a page 1 result replaces this reference, and later pages are
	 * appended to it.
	 */
	List<BrokerageBean>list = new ArrayList<BrokerageBean>();
	PullToRefreshListView listView;
	
	/**
	 * A 1-based page cursor, read by the task when it runs rather than when it is created.
	 */
	private int pageNumber = 1;

	private boolean isRun=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_brokerage_details,getString(R.string.title_activity_brokerage_details),true);
		findViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once this is cleared, a pending GetBrokerages result is dropped in onPostExecute instead
		// of updating destroyed views and dialogs.
		isRun=false;
	}
	
	private void findViews() {
		dog=(TextView) findViewById(R.id.dog);
		adapter=new BrokerageAdapter(this, list);
		listView=(PullToRefreshListView) findViewById(R.id.list_brokerage);
		listView.setAdapter(adapter);
		// BOTH enables the pull-down and pull-up gestures that the listener below handles.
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
		// The initial load shows the loading dialog that onPostExecute dismisses.
		CircleDialog.getInstance().showDialog(this, "正在加载列表", true);
		new GetBrokerages().execute();
	}

	private void nextPage() {
		pageNumber++;
		new GetBrokerages().execute();
	}
	
	private void lastPage() {
		pageNumber = 1;
		new GetBrokerages().execute();
	}

	class BrokerageAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<BrokerageBean> list;

		public BrokerageAdapter(Context context, List<BrokerageBean> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * Rebinds the adapter to the given list because a page 1 result replaces the activity's
		 * list reference; otherwise the adapter would keep showing the old list.
		 */
		public void refresh(List<BrokerageBean> list) {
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
			BrokerageBean bean=list.get(position);
			ViewHolder holder;
			// A fresh row is inflated and its four TextViews are cached in the tag; recycled rows
			// take them back from the tag.
			if (convertView == null) {
				convertView=inflater.inflate(R.layout.item_brokerage_details, null);
				holder=new ViewHolder();
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.left=(TextView) convertView.findViewById(R.id.content);
				holder.right=(TextView) convertView.findViewById(R.id.money);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setText(bean.getName() + " " + bean.getPlateNumber());
			holder.time.setText(bean.getTime());
			holder.left.setText("佣金:" + bean.getFreeAmount());
			// Back types 3 and 4 show as deductions in the price colour with a minus sign, and 4
			// also hides the commission line. Any other type shows as a plus in the app colour.
			// Every branch sets both colour and visibility, so a recycled row never keeps a
			// previous row's state.
			if (bean.getBackType().equals("3")) {
				holder.right.setTextColor(getResources().getColor(R.color.price));
				holder.right.setText("-" + bean.getBackAmount());
				holder.left.setVisibility(View.VISIBLE);
			} else if (bean.getBackType().equals("4")) {
				holder.right.setTextColor(getResources().getColor(R.color.price));
				holder.right.setText("-" + bean.getBackAmount());
				holder.left.setVisibility(View.GONE);
			} else {
				holder.right.setTextColor(getResources().getColor(R.color.app_color));
				holder.right.setText("+" + bean.getBackAmount());
				holder.left.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	static class ViewHolder {
		TextView name;
		TextView left;
		TextView right;
		TextView time;
	}
	
	class GetBrokerages extends AsyncTask<String, String, List<BrokerageBean>>{

		@Override
		protected List<BrokerageBean> doInBackground(String... params) {
			return GetData.getBrokerages(ApplicationHelper.getAgentId(),pageSize, pageNumber);
		}
		
		@Override
		public void onPostExecute(List<BrokerageBean> result) {
			if(!isRun){
				return;
			}
			CircleDialog.getInstance().dismiss();
			// Ends the pull-to-refresh animation on both the failure path and the success path.
			listView.onRefreshComplete();
			if(result==null){
				ClspDialog.getInstance().show(BrokerageDetailsActivity.this, "加载列表失败，是否重试？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(BrokerageDetailsActivity.this, "正在加载列表", true);
						new GetBrokerages().execute();
					}
				});
				// On failure pageNumber is left unchanged, so retry asks for the same page. Cancel
				// closes the screen when page 1 failed, and otherwise steps back to the last page
				// loaded.
				if(pageNumber==1){
					ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							finish();
						}
					});
				}else{
					ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							pageNumber--;
						}
					});
				}
			}else{
				// The empty-state view appears only when the first page is empty; an empty later
				// page just means the end was reached.
				if(pageNumber==1&&result.size() == 0){
					dog.setVisibility(View.VISIBLE);
				}else{
					dog.setVisibility(View.GONE);
				}
				if(pageNumber==1){
					list=result;
				}else{
					list.addAll(result);
				}
				// An empty page steps the cursor back. For example, an empty page 3 leaves
				// pageNumber at 2, so the next pull-up asks for page 3 again.
				if (result.size() == 0) {
					pageNumber--;
				}
				adapter.refresh(list);
			}
		}
	}
}
