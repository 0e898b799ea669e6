/*
 * Shows one shop service, with its image, name, range, price and HTML description, plus a buy
 * button. The service id arrives in the intent extras under ID. GetDetails loads the details in
 * the background; on success bindData fills the views and enables buying, while on failure a
 * dialog offers to retry or to close the screen. isRun drops any result that arrives after
 * destruction.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.ccia.bean.MarketDetails;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.mLoad;

public class MarketDetailsActivity extends BaseActivity {

	/**
	 * Extras key under which callers such as MarketActivity pass the service id.
	 */
	public static final String ID = "id";
	
	//load
	private MarketDetails bean;
	
	private ImageView image;
	private TextView name,info,price;
	private WebView webView;
	
	//get
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_market_details,getString(R.string.title_activity_market_details),true);
		findViews();
		getInfoByIntent();
	}
	
	//dead sign
	private boolean isRun = true;
	@Override
	public void onDestroy(){
		super.onDestroy();
		isRun = false;
	}
	
	private void findViews(){
		
		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		info = (TextView) findViewById(R.id.info);
		price = (TextView) findViewById(R.id.price);
		
		webView = (WebView) findViewById(R.id.webView);
	}
	
	private void getInfoByIntent(){
		Bundle bundle = getIntent().getExtras();
		// The id is kept in a field because GetDetails, including each retry, reads it in the
		// background.
		id = bundle.getString(ID);
		
		CircleDialog.getInstance().showDialog(this, "正在加载服务详情", true);
		new GetDetails().execute();
	}
	
	class GetDetails extends AsyncTask<String, String, MarketDetails> {

		@Override
		protected MarketDetails doInBackground(String... params) {
			return GetData.getMarketDetails(id);
		}
		
		@Override
		public void onPostExecute(MarketDetails result) {
			// A result that arrives after onDestroy is ignored, so the destroyed activity's views
			// stay untouched.
			if(!isRun) return;
			
			CircleDialog.getInstance().dismiss();
			if(result==null){
				ClspDialog.getInstance().show(MarketDetailsActivity.this, "加载服务详情失败，请检查你的网络，是否重试？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(MarketDetailsActivity.this, "正在加载服务详情", true);
						// A retry needs a new task because an AsyncTask instance can only run
						// once.
						new GetDetails().execute();
					}
				});
				ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						MarketDetailsActivity.this.finish();
					}
				});
			}
			else{
				bean = result;
				bindData();
			}
		}
	}
	
	private void bindData(){
		mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), image, mLoad.getInstance().optionService);
		name.setText(bean.getServiceName());
		info.setText("服务范围:"+bean.getServiceRange());
		price.setText("￥"+bean.getSalePrice());
		
		// Every img tag gets a 100% width attribute so pictures scale to the WebView's width; for
		// example, <img src=a> becomes <img width="100%" src=a>.
		bean.setServiceDesc(bean.getServiceDesc().replaceAll("<img", "<img width=\"100%\""));
		
		webView.loadDataWithBaseURL("fake://not/needed", bean.getServiceDesc(), "text/html", "utf-8", "");
		
		// The buy button gets its listener only here, so it does nothing until the details have
		// loaded.
		findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The purchase values are handed over through BuyActivity's static setter before
				// the activity is started, so this call has to come first.
				BuyActivity.setAllValues(bean.getId(), bean.getServiceName(), bean.getSalePrice(), null, null);
				
				baseStart(BuyActivity.class);
			}
		});
	}
}
