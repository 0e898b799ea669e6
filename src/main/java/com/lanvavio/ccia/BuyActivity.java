package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ToastUtil;
import com.lanvavio.ccia.wxapi.PayActivity;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 购买服务
 * 
 * Buys a market service, or pays an unpaid market order: part from the commission balance, the
 * rest in cash through PayActivity.
 */
public class BuyActivity extends BaseActivity {

	private static String id, name, price, phone, orderNumber;
	/** Set by PayActivity when the WeChat payment went through. */
	public static boolean success;

	/**
	 * The service values are handed over statically, so they must be set before the screen
	 * starts. phone and orderNumber are null for a new purchase.
	 */
	public static void setAllValues(String id, String name, String price,
			String phone, String orderNumber) {
		BuyActivity.id = id;
		BuyActivity.name = name;
		BuyActivity.price = price;
		BuyActivity.phone = phone;
		BuyActivity.orderNumber = orderNumber;
	}

	private NoEmojiEditText mobile;
	private EditText back;
	private TextView tvBalance, tvCash;
	/** Commission balance; 0 until GetBalance succeeds. */
	private BigDecimal balance = BigDecimal.ZERO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_buy, getString(R.string.title_activity_buy), true);
		success = false;
		findViews();
		CircleDialog.getInstance().showDialog(this, "正在获取最新佣金信息", false);
		new GetBalance().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a paid PayActivity.
		if (success) {
			paid();
		}
	}

	/**
	 * The order list, when open, shows this order as paid, and the screen closes.
	 */
	private void paid() {
		if (orderNumber != null && MarketOrderActivity.getInstance() != null) {
			MarketOrderActivity.getInstance().setListToSuccessById(orderNumber, 1);
		}
		finish();
	}

	private void findViews() {
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.price)).setText("￥" + price);
		mobile = (NoEmojiEditText) findViewById(R.id.mobile);
		if (phone != null)
			mobile.setText(phone);
		tvBalance = (TextView) findViewById(R.id.balance);
		tvCash = (TextView) findViewById(R.id.cash);
		back = (EditText) findViewById(R.id.back);
		back.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tvCash.setText("￥" + cash());
			}
		});
		tvCash.setText("￥" + cash());
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	/**
	 * Checks run in order and only the first failure is shown.
	 */
	private void pay() {
		String b = back.getText().toString();
		if (!ApplicationHelper.isPhoneNum(mobile.getText().toString()))
			ClspAlert.getInstance().show(this, "请检查手机号码");
		else if (b.length() != 0 && !ApplicationHelper.isMoney(b))
			ClspAlert.getInstance().show(this, "请检查佣金抵用金额，小数点后只能有两位");
		else if (ApplicationHelper.toMoney(b).compareTo(balance) > 0)
			ClspAlert.getInstance().show(this, "佣金抵用金额不能大于可用佣金");
		else if (ApplicationHelper.toMoney(b).compareTo(ApplicationHelper.toMoney(price)) > 0)
			ClspAlert.getInstance().show(this, "佣金抵用金额不能大于服务价格");
		else {
			CircleDialog.getInstance().showDialog(this, "正在提交支付信息", false);
			new Pay().execute();
		}
	}

	/** The part paid in cash. */
	private String cash() {
		return ApplicationHelper.toMoney(price).subtract(ApplicationHelper.toMoney(back.getText().toString()))
				.toPlainString();
	}

	class GetBalance extends AsyncTask<String, String, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			return GetData.getAllBackRecord(ApplicationHelper.getAgentId());
		}

		@Override
		public void onPostExecute(String[] result) {
			CircleDialog.getInstance().dismiss();
			if (result != null) {
				// The second entry is the balance that can be spent.
				balance = ApplicationHelper.toMoney(result[1]);
				tvBalance.setText("￥" + balance.toPlainString());
			} else {
				ClspDialog.getInstance().show(BuyActivity.this,
						"获取佣金信息失败，请检查你的网络，是否重试？", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(BuyActivity.this,
										"正在获取最新佣金信息", false);
								new GetBalance().execute();
							}
						});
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

	class Pay extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return GetData.paymentByMallOrder(ApplicationHelper.getAgentId(), id,
					cash(), ApplicationHelper.toMoney(back.getText().toString()).toPlainString(),
					mobile.getText().toString(), 1, orderNumber);
		}

		@Override
		public void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			if (result == null) {
				ClspDialog.getInstance().show(BuyActivity.this,
						"提交支付信息失败，请检查你的网络，是否重试？", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(BuyActivity.this,
										"正在提交支付信息", false);
								new Pay().execute();
							}
						});
			} else if (!AnalyzeJson.justCode(result)) {
				ClspAlert.getInstance().show(BuyActivity.this,
						AnalyzeJson.justMessage(result));
			} else if (ApplicationHelper.toMoney(cash()).signum() > 0) {
				// The cash part goes through WeChat, with the trade number from the reply.
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("money", cash());
				bundle.putString("tradeNo", result.optString("tradeNo"));
				bundle.putString("content", "服务:" + name);
				baseStart(PayActivity.class, bundle);
			} else {
				// The commission covered the whole price, so the order is paid already.
				ToastUtil.showToast(BuyActivity.this, "支付成功");
				paid();
			}
		}
	}
}
