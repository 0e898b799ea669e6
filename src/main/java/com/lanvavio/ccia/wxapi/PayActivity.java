/*
 * Shows a product's name, price and description taken from the launching intent and, when pay is
 * tapped, fetches WeChat prepay details from the server in a background task, then hands them to
 * the WeChat app. The canPay flag blocks a second fetch until a result arrives, the fetch fails or
 * the screen resumes. The static instance lets the WeChat callback screen report the outcome
 * through showResult. On success, showResult sets the success flags of two buy screens and closes
 * this one; otherwise it offers a retry that resends the same prepay request.
 */
package com.lanvavio.ccia.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.ccia.BaseActivity;
import com.lanvavio.ccia.BuyActivity;
import com.lanvavio.ccia.BuySafeActivity;
import com.lanvavio.ccia.R;
import com.lanvavio.ccia.bean.WechatBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.RSA;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

	private static final String TAG = "MicroMsg.SDKSample.PayActivity";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once this screen is
	 * gone.
	 */
	private static PayActivity instance;
	
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Created once in onCreate and refilled by genPayReq on every send, so a retry reuses the same
	 * object.
	 */
	PayReq req;
	/**
	 * Replaced by the background task's result before any send; genPayReq reads its fields.
	 */
	WechatBean wechat = new WechatBean();

	private TextView tName;
	private TextView tMoney;
	private TextView tContent;
	private String name;
	private String money;
	private String tradeNo;
	private String content;

	private boolean canPay = true;
	
	public static PayActivity getInstance() {
		return instance;
	}
	
	public void showResult(boolean isSuccess, String message) {
		// Reset first, so the pay button works again however the payment ended.
		canPay = true;
		if (isSuccess) {
			BuySafeActivity.success = true;
			BuyActivity.success = true;
			finish();
			ClspAlert.getInstance().show(this, message);
		} else {
			ClspDialog.getInstance().show(this, message + "，是否重试？",
					new View.OnClickListener() {
						public void onClick(View arg0) {
							// This retry resends the prepay details already held in wechat instead
							// of fetching new ones.
							sendPayReq();
							ClspDialog.getInstance().dismiss();
						}
					});
			ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {
				public void onClick(View v) {
					ClspDialog.getInstance().dismiss();
					finish();
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_alipay, "确认支付信息", true);
		instance = this;
		req = new PayReq();
		findViews();
		getIntentInfo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		canPay = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	
	public void findViews()
	{
		tName = (TextView) findViewById(R.id.product_name);
		tMoney = (TextView) findViewById(R.id.product_price);
		tContent = (TextView) findViewById(R.id.product_content);
	}
	
	public void getIntentInfo()
	{
		Intent it = getIntent();
		this.name = it.getStringExtra("name");
		// String concatenation turns a missing extra into the yuan sign followed by "null".
		this.money = "￥" + it.getStringExtra("money");
		this.tradeNo = it.getStringExtra("tradeNo");
		this.content = it.getStringExtra("content");
		// init writes into the views found by findViews, so onCreate must call findViews before
		// this.
		init();
	}
	
	public void init() {
		tName.setText(name);
		tMoney.setText(money);	
		tContent.setText(content);
		
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Cleared here and set again only by onResume, a failed fetch or showResult, so
				// repeated taps start one task.
				if (canPay) {
					canPay = false;
					CircleDialog.getInstance().showDialog(PayActivity.this, "正在获取订单详情", false);
					new Pay().execute();
				}		
			}
			
		});
		
	}
	
	/**
	 * Copies the seven fields of the server answer one by one into the reused request.
	 */
	private PayReq genPayReq() {		
		req.appId			= wechat.getAppID();
		req.partnerId		= wechat.getMchID();
		req.prepayId		= wechat.getPrepayID();
		req.packageValue	= wechat.getPackageValue();
		req.nonceStr		= wechat.getNonceStr();
		req.timeStamp		= wechat.getTimeStamp();
		req.sign			= wechat.getSign();
		Log.e("req params", req.appId+"      parenerId:"+req.partnerId+",prepayId:"+req.prepayId+",package:"+req.packageValue);
		return req;
	}
	
	private void sendPayReq() {
		
		// Registering and sending happen only when WeChat is installed; otherwise only an alert is
		// shown.
		if (msgApi.isWXAppInstalled())
		{
			msgApi.registerApp(wechat.getAppID());
			msgApi.sendReq(genPayReq());
			Toast.makeText(this, "正在为您打开微信，请稍候", Toast.LENGTH_SHORT).show();
		}
		else
		{
			ClspAlert.getInstance().show(this, "您还没有安装微信");
		}

	}
	
	
	/*
	 * 异步获取微信的订单详情号
	 */
	class Pay extends AsyncTask<String, String, WechatBean> {
		/**
		 * 后台中的操作，在这里并不能操作UI
		 */
		@Override
		protected WechatBean doInBackground(String... params) {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// Sends the agent id, passed through RSA.encoder, together with the trade number of
			// this order.
			nvps.add(new BasicNameValuePair("agentID", RSA
					.encoder(ApplicationHelper.getAgentId())));
			nvps.add(new BasicNameValuePair("tradeNo", tradeNo));
			WechatBean w;
			try {
				JSONObject json = NetworkHelper.getJson(
						"user/pay/getWeixinPreNo", nvps);
				w = new WechatBean();
				// When justCode rejects the answer, w becomes null, which onPostExecute treats as
				// a failure.
				if (AnalyzeJson.justCode(json)) {
					// Takes the first element of the data array; if data is absent, optJSONArray
					// gives null, the call throws, and the catch below returns null.
					JSONObject jb = json.optJSONArray("data").optJSONObject(0);
					
					w.setAppID(jb.optString("appid"));
					w.setMchID(jb.optString("partnerid"));
					w.setPrepayID(jb.optString("prepayid"));
					w.setNonceStr(jb.optString("noncestr"));
					w.setPackageValue(jb.optString("package"));
					w.setSign(jb.optString("sign"));
					w.setTimeStamp(jb.optString("timestamp"));
				} else {
					w = null;
				}
			} catch (Exception e) {
				w = null;
				Log.e("wechat", "NULL!");
			}

			return w;
		}

		/**
		 * 当doInBackground方法完成后，会接着执行这个方法，并且将doInBackground的返回值传进来
		 */
		@Override
		public void onPostExecute(WechatBean result) {
			// The progress dialog closes in both branches.
			CircleDialog.getInstance().dismiss();
			if (result != null) {
				wechat = result;
				sendPayReq();
			} else {
				// 请求不到服务器的内容的话，进行提示
				canPay = true;
				ClspDialog.getInstance().show(PayActivity.this,
						"获取订单详情失败，是否重试？", new View.OnClickListener() {
							public void onClick(View v) {
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(PayActivity.this,
										"正在获取订单详情", false);
								new Pay().execute();
							}
						});

			}
		}
	}
	
	
}
