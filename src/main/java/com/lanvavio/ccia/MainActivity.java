/*
 * Home screen for an agent: it shows this month's commission in a tinted circle button, a
 * new-message indicator and a list of preferential policies, and it links to the app's other
 * screens. On create it first paints any commission and policies that ApplicationHelper already
 * holds. It then starts background tasks that fetch fresh commission, the message count, policies,
 * agent info and an update check, and each task's onPostExecute updates views on the UI thread.
 * The policies live both in the activity field list and in the adapter's own reference, and both
 * are replaced together when new data arrives. onResume and the public refresh methods re-run the
 * commission and message fetches.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.ccia.bean.CommissionBean;
import com.lanvavio.ccia.bean.PolicyBean;
import com.lanvavio.ccia.bean.UserInfo;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspRefresh;
import com.lanvavio.ccia.tools.LightingCircleButton;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ColorHelper;
import com.lanvavio.ccia.utils.ViewHelper;
import com.lanvavio.ccia.utils.mLoad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	//instance
	private static MainActivity instance = null;
	/**
	 * Returns the most recently created instance, which onCreate assigns; it is null until the
	 * first onCreate runs.
	 */
	public static MainActivity getInstance(){
		return instance;
	}
	
	//list
	List<PolicyBean> list = new ArrayList<PolicyBean>();
	PolicyAdapter adapter;
	
	//circle button
	LightingCircleButton circleButton;
	
	//bindView
	TextView circleBottom,circleTitle,indexPercent;
	ListView listView;
	
	RelativeLayout headLayout;
	ImageButton btn_message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		baseInit(R.layout.activity_main);
		findViews();
		// Views must be bound before init, because init may display cached data into them straight
		// away.
		init();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// onResume also runs right after the first onCreate, so on launch the commission and
		// message count are fetched twice: once from init and once here.
		refreshInfo();
	}
	
	private void findViews(){
		
		adapter = new PolicyAdapter(this, list);
		
		circleButton = (LightingCircleButton) findViewById(R.id.lightingCircleButton);
		circleButton.setOnClickListener(this);
		circleBottom = (TextView) findViewById(R.id.circle_bottom);
		circleTitle = (TextView) findViewById(R.id.circle_title);
		indexPercent = (TextView) findViewById(R.id.index_percent);
		headLayout = (RelativeLayout) findViewById(R.id.layout_head);
		
		btn_message = (ImageButton) findViewById(R.id.btn_message);
		btn_message.setOnClickListener(this);
		
		findViewById(R.id.btn_insurance).setOnClickListener(this);
		findViewById(R.id.btn_coupon).setOnClickListener(this);
		findViewById(R.id.btn_action).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.btn_market).setOnClickListener(this);
		findViewById(R.id.btn_ranking).setOnClickListener(this);
		findViewById(R.id.btn_person).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.list_policy);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Marking the item and then refreshing makes getView draw its text grey, which
				// shows it as already opened.
				list.get(position).setClicked(true);
				adapter.refresh(list);
				Bundle bundle=new Bundle();
				// The detail page is loaded by a URL built from the shared base address and the
				// item's discount id. The icon, title and time are passed along for
				// BrowserActivity to show.
				bundle.putString("url", NetworkHelper.baseUrl + "getPreferentialPolicyContent?id="+list.get(position).getDiscountID());
				bundle.putString("imageUrl",list.get(position).getIcon());
				bundle.putString("title",list.get(position).getTitle());
				bundle.putString("time",list.get(position).getTimeLong());
				baseStart(BrowserActivity.class,bundle);
			}
		});
		
	}
	
	public void setColor(float percent){
		// ColorHelper returns red, green and blue as three ints, used here in that order. The
		// header gets the full colour, while the two text views get a lightened variant of it.
		int[] colors = ColorHelper.getColorsByPercent(percent);
		int color= Color.rgb(colors[0], colors[1], colors[2]);
		circleButton.setColor(colors[0], colors[1], colors[2]);
		circleBottom.setTextColor(ColorHelper.getMuchLightingColor(colors[0], colors[1], colors[2]));
		indexPercent.setTextColor(ColorHelper.getMuchLightingColor(colors[0], colors[1], colors[2]));
		headLayout.setBackgroundColor(color);
	}
	
	
	//init
	boolean must = false;

	private void init(){
		
		//init unChange first
		CommissionBean cb = ApplicationHelper.getCommission();
		if(cb!=null){
			displayCommission(cb);
		}
		
		List<PolicyBean> l = ApplicationHelper.getPolicies();
		if(l!=null){
			list = l;
			adapter.refresh(l);
		}
		
		//then update
		new GetCommission().execute();
		new GetMessageCount().execute();
		new GetPolicies().execute();
		new GetUserInfo().execute();
		
		// Update check. Its onPostExecute dismisses the shared CircleDialog whatever the outcome.
		new Refresh().execute();
	}

	public void refreshInfo(){
		new GetCommission().execute();
		new GetMessageCount().execute();
	}
	public void refreshMessage(){
		new GetMessageCount().execute();
	}

	class GetCommission extends AsyncTask<String, String, CommissionBean> {

		@Override
		protected CommissionBean doInBackground(String... params) {
			return GetData.getCommission(ApplicationHelper.getAgentId());
		}
		
		@Override
		public void onPostExecute(CommissionBean result) {
			// A null result means the fetch failed, and the cached display is left in place.
			if(result!=null){
				displayCommission(result);
			}
		}
	}
	
	private void displayCommission(CommissionBean bean){
		// Amounts of 10000 and above are shown in units of 万 and truncated: 25000 gives 2, shown
		// as 2万, while 9999 is shown as the raw value.
		if(bean.getMonthCommission()>=10000){
			int wan = (int) (bean.getMonthCommission()/10000);
			circleTitle.setText(wan+"万");
		}
		else circleTitle.setText(String.valueOf(bean.getMonthCommission()));
		
		indexPercent.setText(String.format("历史总佣金%s元,您已击败%s车险代理人",bean.getTotalCommission(),bean.getPercentCommission()+"%"));
		
		// The percent is a 0 to 100 figure scaled to 0 to 1 for the colour scale; for example, 75
		// becomes 0.75.
		setColor(bean.getPercentCommission()/100.0F);
	}
	
	class GetMessageCount extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return GetData.getNewMessageCount(ApplicationHelper.getAgentId());
		}
		
		@Override
		public void onPostExecute(Integer result) {
			// Zero new messages selects the no-message icon, and any other count shows the normal
			// message icon.
			if(result==0) btn_message.setImageResource(R.drawable.btn_message_no);
			else btn_message.setImageResource(R.drawable.btn_message);
		}
	}
	
	class GetPolicies extends AsyncTask<String, String, List<PolicyBean>> {

		@Override
		protected List<PolicyBean> doInBackground(String... params) {
			return GetData.getPolicies();
		}
		
		@Override
		public void onPostExecute(List<PolicyBean> result) {
			if(result!=null){
				// Both the activity field and the adapter get the new list, so click positions and
				// displayed rows agree.
				list = result;
				adapter.refresh(list);
			}
		}
	}
	
	//FIXME：这里不应该不做处理的
	class GetUserInfo extends AsyncTask<String, String, UserInfo> {

		@Override
		protected UserInfo doInBackground(String... params) {
			return GetData.getAgentInfo(ApplicationHelper.getAgentId());
		}
	}
	
	class Refresh extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// The app's version code from resources is sent so the server can reply with update
			// details.
			return GetData.refresh(getString(R.string.versionCode));
		}
		
		@Override
		public void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			// Returns quietly when the call failed or AnalyzeJson.justCode rejects the response,
			// so no update dialog appears.
			if(result==null||!AnalyzeJson.justCode(result)) return;
			
			final JSONObject jb = result.optJSONObject("data");
			if(jb==null) return;
			
			StringBuilder sb = new StringBuilder();
			JSONArray array = jb.optJSONArray("log");
			// Each changelog entry becomes a numbered line; for example, entries a and b give
			// "1、a", a newline, "2、b" and a newline.
			for(int i=0;i<array.length();++i)
				sb.append(String.valueOf(i+1)+"、"+array.optString(i)+"\n");
			
			// A compel value of 1 marks the update compulsory. Any other value, including a
			// missing key, leaves it optional.
			if(jb.optInt("compel")==1) must = true;
			else must = false;
			
			ClspRefresh.getInstance().show(MainActivity.this, jb.optString("version"), 
					sb.toString(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An optional update closes the dialog before downloading, while a
							// compulsory one keeps it open; the download starts in both cases.
							if(!must) ClspRefresh.getInstance().dismiss();
							ApplicationHelper.download(jb.optString("downloadURL"), MainActivity.this);
						}
					}, must);
		}
	}
	
	//from OnClickListener
	
	@Override
	public void onClick(View v) {
		// Each navigation button opens its own screen, and unknown ids are ignored.
		switch (v.getId()) {
		case R.id.lightingCircleButton:
			baseStart(BrokerageMenuActivity.class);
			break;
		case R.id.btn_message:
			baseStart(MessageActivity.class);
			break;
		case R.id.btn_insurance:
			baseStart(AskPrice2Activity.class);
			break;
		case R.id.btn_coupon:
			baseStart(CouponActivity.class);
			break;
		case R.id.btn_action:
			baseStart(ActionActivity.class);
			break;
		case R.id.btn_order:
			baseStart(OrderActivity.class);
			break;
		case R.id.btn_market:
			baseStart(MarketActivity.class);
			break;
		case R.id.btn_ranking:
			baseStart(RankingActivity.class);
			break;
		case R.id.btn_person:
			baseStart(PersonActivity.class);
			break;
		case R.id.btn_setting:
			baseStart(SettingActivity.class);
			break;
		default:
			break;
		}
	}
	
	//adapter
	class PolicyAdapter extends BaseAdapter{
        
        /**
         * The adapter keeps its own reference to the policy list, and only refresh replaces it.
         */
        LayoutInflater inflater ;
        List<PolicyBean> list;
        
        public PolicyAdapter(Context context,List<PolicyBean> list){
        	inflater = LayoutInflater.from(context);
        	this.list = list;
        }
        
        public void refresh(List<PolicyBean> list){
        	// Replaces the data, redraws the rows and then resizes the ListView through ViewHelper
        	// to fit all its rows, so every data change should go through here.
        	this.list = list;
        	notifyDataSetChanged();
        	ViewHelper.setListViewHeightBasedOnChildren(listView);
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
			
			final PolicyBean bean = list.get(position);
	        
	        ViewHolder holder;
	        // Rows are inflated once and their child views are cached in a ViewHolder tag, so
	        // recycled rows skip findViewById.
	        if(convertView==null){
	        	convertView = inflater.inflate(R.layout.item_action_coupon, null);
	        	holder = new ViewHolder();
	        	
	        	holder.time = (TextView) convertView.findViewById(R.id.time);
	        	holder.title = (TextView) convertView.findViewById(R.id.text);
	        	
	        	holder.image = (ImageView) convertView.findViewById(R.id.image);
	        	
	        	convertView.setTag(holder);
	        }
	        else holder = (ViewHolder) convertView.getTag();
	        
	        holder.time.setText(bean.getCreateTime());
	        holder.title.setText(bean.getTitle());
	        mLoad.getInstance().imageLoader.displayImage(bean.getIcon(), holder.image, mLoad.getInstance().options);

	        // Both branches set colours because a recycled row may still carry the grey of a
	        // previously clicked item.
	        if(bean.isClicked()){
	        	holder.time.setTextColor(MainActivity.this.getResources().getColor(R.color.text_888));
		        holder.title.setTextColor(MainActivity.this.getResources().getColor(R.color.text_888));
	        }else{
	        	holder.time.setTextColor(MainActivity.this.getResources().getColorStateList(android.R.color.primary_text_light));
	        	holder.title.setTextColor(MainActivity.this.getResources().getColorStateList(android.R.color.primary_text_light));
	        }
	        
			return convertView;
		}
	}

	/**
	 * Holds one row's child views and is stored as that row's tag.
	 */
	static class ViewHolder{
		TextView time,title;
		ImageView image;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing this activity, and
        // every key event is reported as handled by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return true;
    }
	
}
