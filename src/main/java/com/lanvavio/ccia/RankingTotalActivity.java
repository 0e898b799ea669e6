/*
 * Loads the agent's all-time ranking and shows it the same way as the monthly screen, reusing the
 * activity_ranking layout. findViews starts GetRanks right away, and onPostExecute fills the
 * header, the bar against the first-place amount and the list, or offers a retry. isRun, cleared
 * in onDestroy, drops a result that arrives after the activity is gone. Unlike the monthly screen,
 * this one has no right title button.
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

public class RankingTotalActivity extends BaseActivity {
	

	/**总金额*/
	TextView  money;
	/**总排名*/
	TextView ranking;
	/**我的总排名*/
	RankingBar rankingBar;
	/**我的总排名代码*/
	TextView code;
	/**总排名列表*/
	ListView listView;
	/**适配器*/
	RankingAdapter adapter;
	/**排名列表*/
	List<RankingBean> list = new ArrayList<RankingBean>();
	/**
	 * Set to false in onDestroy so that a late GetRanks result does not update destroyed views.
	 */
	private boolean isRun = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses the monthly layout, so the same view ids are found below and only the title
		// and the texts differ.
		baseInit(R.layout.activity_ranking, getString(R.string.title_activity_ranking_tatol), true);
		findViews();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}
	/**
	 * findviews 参见xml文件<br/>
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
		
		CircleDialog.getInstance().showDialog(RankingTotalActivity.this, "正在获取总排名", true);
		new GetRanks().execute();
	}
	
	class GetRanks extends AsyncTask<String,String, RankingsBean> {

		@Override
		protected RankingsBean doInBackground(String... params) {

			// A null result leads to the retry dialog in onPostExecute.
			return GetData.getTotalRankings(ApplicationHelper.getAgentId());

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPostExecute(RankingsBean rankings) {
			// A result that arrives after onDestroy is ignored completely, including the dismissal
			// of the progress dialog.
			if(isRun) {
				CircleDialog.getInstance().dismiss();
				if(rankings!=null){
					money.setText(rankings.getMyMoney()+"");
					ranking.setText("总排名第" + rankings.getMyCode() + ".");
					rankingBar.setColor(R.color.myRanking);
					code.setText(rankings.getMyCode());
					// The bar fills by the agent's total relative to the first-place total.
					rankingBar.initWithAnimation(rankings.getMyMoney(), rankings.getNoOneMoney());
					list = rankings.getList();
					// The top total is cast to int as the adapter's scale for the rows.
					adapter = new RankingAdapter(RankingTotalActivity.this, list, (int)rankings.getNoOneMoney());
					listView.setAdapter(adapter);
					ViewHelper.setListViewHeightBasedOnChildren(listView);
				}else {
					ClspDialog.getInstance().show(RankingTotalActivity.this, "获取总排名失败，请检查你的网络，是否重试？", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							CircleDialog.getInstance().showDialog(RankingTotalActivity.this, "正在获取总排名", true);
							new GetRanks().execute();
						}
					});
					// Cancelling the retry finishes the screen instead of leaving it empty.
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
