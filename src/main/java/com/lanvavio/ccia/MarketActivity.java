/*
 * Shows the shop's service items split into two groups, one in a list and one in a grid, and opens
 * the details screen for a tapped item. On create it gives both adapters empty lists, shows a
 * progress dialog and starts GetMarket. The result replaces both lists; on failure, a dialog
 * offers to retry or to close the screen. The isRun flag guards against a task result that arrives
 * after the activity is destroyed.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvavio.ccia.adapter.MarketWithAdapter;
import com.lanvavio.ccia.adapter.MarketWithoutAdapter;
import com.lanvavio.ccia.bean.MarketEntry;
import com.lanvavio.ccia.bean.MarketWithBean;
import com.lanvavio.ccia.bean.MarketWithoutBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends BaseActivity2{

	ListView listView;
	GridView gridView;
	
	List<MarketWithBean> withList = new ArrayList<MarketWithBean>();
	List<MarketWithoutBean> withoutList = new ArrayList<MarketWithoutBean>();
	
	MarketWithAdapter withAdapter;
	MarketWithoutAdapter withoutAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar's right button opens the market order screen.
		baseInit(R.layout.activity_market_small,getString(R.string.title_activity_market),baseFinish,new View.OnClickListener() {
			public void onClick(View v) {
				baseStart(MarketOrderActivity.class);
			}
		});
		baseBtnRight().setText("订单");
		findViews();
	}
	
	//dead sign
	private boolean isRun = true;
	@Override
	public void onDestroy(){
		super.onDestroy();
		isRun = false;
	}
	
	private void findViews(){
		listView = (ListView) findViewById(R.id.list_market);
		gridView = (GridView) findViewById(R.id.grid_market);
		
		withAdapter = new MarketWithAdapter(this, withList);
		withoutAdapter = new MarketWithoutAdapter(this, withoutList);
		
		listView.setAdapter(withAdapter);
		gridView.setAdapter(withoutAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        Bundle bundle = new Bundle();
		        // Reads the current withList field, which GetMarket replaces, so the tapped
		        // position maps to the displayed data.
		        bundle.putString(MarketDetailsActivity.ID, withList.get(position).getId());
				baseStart(MarketDetailsActivity.class,bundle);
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        Bundle bundle = new Bundle();
		        bundle.putString(MarketDetailsActivity.ID, withoutList.get(position).getId());
				baseStart(MarketDetailsActivity.class,bundle);
			}
		});
		
		CircleDialog.getInstance().showDialog(this, "正在获取商城服务项列表", true);
		new GetMarket().execute();
	}
	
	class GetMarket extends AsyncTask<String, String, MarketEntry> {

		@Override
		protected MarketEntry doInBackground(String... params) {
			return GetData.getMarkets();
		}
		
		@Override
		public void onPostExecute(MarketEntry result) {
			// After destruction the result is dropped entirely, including the dismissal of the
			// progress dialog.
			if(!isRun) return;
			
			CircleDialog.getInstance().dismiss();
			if(result!=null){
				withList = result.getListWith();
				withoutList = result.getListWithout();
				withAdapter.refresh(withList);
				withoutAdapter.refresh(withoutList);
				// The heights are set after the data arrives so both views can show all their
				// rows; the grid call passes 2.
				ViewHelper.setGridViewHeightBasedOnChildren(gridView, 2);
				ViewHelper.setListViewHeightBasedOnChildren(listView);
			}
			else{
				ClspDialog.getInstance().show(MarketActivity.this, "加载商城服务项失败，请检查你的网络，是否重试？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(MarketActivity.this, "正在获取商城服务项列表", true);
						// A fresh task is created because an AsyncTask instance can only be
						// executed once.
						new GetMarket().execute();
					}
				});
				ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						// Cancelling the retry closes the screen instead of leaving it empty.
						MarketActivity.this.finish();
					}
				});
			}
		}
	}
}
