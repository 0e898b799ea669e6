/*
 * Loads the current agent's monthly ranking in the background and fills a summary header, a bar
 * comparing the agent's amount with the top amount, and a list of entries. findViews starts
 * GetRanks as soon as the views are bound. onPostExecute either fills the views or offers a retry
 * dialog whose cancel button closes the activity. The right title button opens
 * RankingTotalActivity.
 */
package com.lanvavio.ccia;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.adapter.RankingAdapter;
import com.lanvavio.ccia.bean.RankingBean;
import com.lanvavio.ccia.bean.RankingsBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.RankingBar;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseActivity2 {
	/**当月总金额*/
	TextView  money;
	/**当月排名*/
	TextView ranking;
	/**当月我的排名*/
	RankingBar rankingBar;
	/**当月我的排名代码*/
	TextView code;
	/**当月排名列表*/
	ListView listView;
	/**适配器*/
	RankingAdapter adapter;
	
	/**总排名按钮监听*/
	View.OnClickListener toTotal =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			baseStart(RankingTotalActivity.class);
		}
	};
	/**排名列表*/
	List<RankingBean> list = new ArrayList<RankingBean>();
	
	/**
	 * Cleared in onDestroy so that a GetRanks result arriving after the activity is gone touches
	 * no views or dialogs.
	 */
	private boolean isRun = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_ranking, getString(R.string.title_activity_ranking), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		}, toTotal);
		baseBtnRight().setText("总排名");
		findViews();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}
	/**
	 * findviews, 参见xml文件<br/>
	 * 
	 * 创建整体
	 */		
	private void findViews(){
		money = (TextView) findViewById(R.id.ranking_money);
		ranking = (TextView) findViewById(R.id.ranking_head_code);
		rankingBar = (RankingBar) findViewById(R.id.myRanking);
		code = (TextView) findViewById(R.id.myRankingCode);
		listView = (ListView) findViewById(R.id.list_rank);
		listView.setFocusable(false);
		
		CircleDialog.getInstance().showDialog(RankingActivity.this, "正在获取本月排名", true);
		new GetRanks().execute();
		
	}
	class GetRanks extends AsyncTask<String,String, RankingsBean> {

		@Override
		protected RankingsBean doInBackground(String... params) {

			// A null result sends onPostExecute into the retry branch.
			return GetData.getMonthRankings(ApplicationHelper.getAgentId());

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPostExecute(RankingsBean rankings) {
			// When the activity is already destroyed, even the progress dialog is left untouched.
			if(isRun) {
				CircleDialog.getInstance().dismiss();
				if(rankings!=null) {
					money.setText(rankings.getMyMoney()+"");
					ranking.setText("本月排名第"+rankings.getMyCode()+".");
					code.setText(rankings.getMyCode());
					rankingBar.setColor(R.color.myRanking);
					// The bar is scaled by the agent's amount against the first-place amount.
					rankingBar.initWithAnimation(rankings.getMyMoney(), rankings.getNoOneMoney());
					list = rankings.getList();
					// The first-place amount is cast to int before the adapter uses it to scale
					// each row.
					adapter = new RankingAdapter(RankingActivity.this, list, (int)rankings.getNoOneMoney());
					listView.setAdapter(adapter);
					// The list height is set from its rows so that every entry is laid out at
					// once.
					ViewHelper.setListViewHeightBasedOnChildren(listView);
				}else {
					ClspDialog.getInstance().show(RankingActivity.this, "获取本月排名失败，请检查你的网络，是否重试？", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							CircleDialog.getInstance().showDialog(RankingActivity.this, "正在获取本月排名", true);
							new GetRanks().execute();
						}
					});
					// Declining the retry closes the screen, because there is no data to show.
					ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							finish();
						}
					});
				}
				
			}
			
		}

	}
}
