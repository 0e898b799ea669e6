/*
 * Collects the delivery details for an underwritten insurance order and pays for it, partly from
 * the agent's commission balance and the rest through PayActivity. The order's id, company and
 * price come in through setAllValues before the screen starts. onCreate loads the province list
 * from assets, binds the views and starts GetBalance. The province, city and date pickers fill
 * text views whose text "请选择" marks a value not yet chosen, and pay() checks for it. Pay submits
 * the form; if money is left to pay it opens PayActivity, which sets the static success flag, and
 * onResume then closes this screen.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.ccia.bean.ShengBean;
import com.lanvavio.ccia.bean.ShiBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDateDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.ClspListDialog;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ToastUtil;
import com.lanvavio.ccia.wxapi.PayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 保单支付
 * 
 * Pays an underwritten insurance order: delivery details, a deductible from the commission
 * balance, and the rest through PayActivity.
 */
public class BuySafeActivity extends BaseActivity {
	/** Province and city list shipped in assets. */
	private static final String SHENG_FILE = "province.json";

	/**
	 * Held statically, so each instance of this screen shows the values set last; price is the
	 * order total that left() and pay() parse as money.
	 */
	private static String id, company, price;
	/** Set by PayActivity when the WeChat payment went through. */
	public static boolean success;

	/**
	 * The order values are handed over statically, so they must be set before the screen starts.
	 */
	public static void setAllValues(String id, String company, String price) {
		BuySafeActivity.id = id;
		BuySafeActivity.company = company;
		BuySafeActivity.price = price;
	}

	private NoEmojiEditText contact, mobile, district, address;
	private TextView tvProvince, tvCity, tvDate, tvBalance, tvLeft;
	private EditText deductible;
	/**
	 * Provinces in file order, each holding its cities; empty when the asset cannot be read or
	 * parsed, and the province dialog then offers nothing.
	 */
	private List<ShengBean> shengs;
	/**
	 * Index into shengs of the chosen province, or -1 while none is chosen; the city picker and
	 * pay() both test for -1.
	 */
	private int shengIndex = -1;
	/** Commission balance; 0 until GetBalance succeeds. */
	private BigDecimal balance = BigDecimal.ZERO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_buy_safe,
				getString(R.string.title_activity_buy_safe), true);
		// Cleared on each start, so a success left true by an earlier payment does not close this
		// screen on its first onResume.
		success = false;
		// Read once here; both pickers use this same list for the life of the screen.
		shengs = readShengs();
		findViews();
		// The spinner cannot be cancelled, so the form waits until GetBalance either shows the
		// balance or offers a retry.
		CircleDialog.getInstance().showDialog(this, "正在获取最新佣金信息", false);
		new GetBalance().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from a paid PayActivity: the order is paid, so this screen closes and the order's
		// details reload on their own resume.
		if (success) {
			finish();
		}
	}

	private void findViews() {
		((TextView) findViewById(R.id.company)).setText(company);
		((TextView) findViewById(R.id.price)).setText("￥" + price);
		contact = (NoEmojiEditText) findViewById(R.id.contact);
		mobile = (NoEmojiEditText) findViewById(R.id.mobile);
		district = (NoEmojiEditText) findViewById(R.id.district);
		address = (NoEmojiEditText) findViewById(R.id.address);
		tvProvince = (TextView) findViewById(R.id.province);
		tvCity = (TextView) findViewById(R.id.city);
		tvDate = (TextView) findViewById(R.id.date);
		tvBalance = (TextView) findViewById(R.id.balance);
		tvLeft = (TextView) findViewById(R.id.left);
		deductible = (EditText) findViewById(R.id.deductible);
		// The amount left to pay follows each edit of the deductible; the call after the watcher
		// shows it once for the field's starting text.
		deductible.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showLeft();
			}
		});
		showLeft();
		// 省份选框
		tvProvince.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Names are added in shengs order, so the clicked position indexes shengs
				// directly.
				List<String> list = new ArrayList<String>();
				for (ShengBean sb : shengs)
					list.add(sb.getName());
				ClspListDialog.getInstance().show(BuySafeActivity.this, list,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// A new province clears the city chosen before.
								shengIndex = position;
								tvProvince.setText(shengs.get(position).getName());
								tvCity.setText("请选择");
								ClspListDialog.getInstance().dismiss();
							}
						});
			}
		});
		// 城市选框
		tvCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cities exist only under a province, so the city picker stays closed until a
				// province is chosen.
				if (shengIndex == -1) {
					ClspAlert.getInstance().show(BuySafeActivity.this, "请先选择省份");
					return;
				}
				// Final because the click handler reads it; it follows the order of the chosen
				// province's city list.
				final List<String> list = new ArrayList<String>();
				for (ShiBean sb : shengs.get(shengIndex).getList())
					list.add(sb.getName());
				ClspListDialog.getInstance().show(BuySafeActivity.this, list,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								tvCity.setText(list.get(position));
								ClspListDialog.getInstance().dismiss();
							}
						});
			}
		});
		// 派送日期选框
		tvDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClspDateDialog.getInstance().show(BuySafeActivity.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tvDate.setText(ClspDateDialog.getInstance().getTime());
								ClspDateDialog.getInstance().dismiss();
							}
						});
			}
		});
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
		String d = deductible.getText().toString();
		// The "请选择" tests depend on the pickers leaving that exact text until a value is chosen,
		// and the province handler sets it back for the city. An empty deductible skips the format
		// check and goes straight to the two comparisons, which parse it with toMoney.
		if (contact.getText().toString().length() == 0)
			ClspAlert.getInstance().show(this, "请输入联系人");
		else if (!ApplicationHelper.isPhoneNum(mobile.getText().toString()))
			ClspAlert.getInstance().show(this, "请检查手机号码");
		else if (shengIndex == -1)
			ClspAlert.getInstance().show(this, "请选择省份");
		else if (tvCity.getText().toString().equals("请选择"))
			ClspAlert.getInstance().show(this, "请选择城市");
		else if (district.getText().toString().length() == 0)
			ClspAlert.getInstance().show(this, "请输入区县");
		else if (address.getText().toString().length() == 0)
			ClspAlert.getInstance().show(this, "请输入详细地址");
		else if (tvDate.getText().toString().equals("请选择"))
			ClspAlert.getInstance().show(this, "请选择派送日期");
		else if (d.length() != 0 && !ApplicationHelper.isMoney(d))
			ClspAlert.getInstance().show(this, "请检查抵用金额，小数点后只能有两位");
		else if (ApplicationHelper.toMoney(d).compareTo(balance) > 0)
			ClspAlert.getInstance().show(this, "抵用金额不能大于可用佣金");
		else if (ApplicationHelper.toMoney(d).compareTo(ApplicationHelper.toMoney(price)) > 0)
			ClspAlert.getInstance().show(this, "抵用金额不能大于保单金额");
		else {
			// The spinner stays up until Pay's onPostExecute dismisses it.
			CircleDialog.getInstance().showDialog(this, "正在提交支付信息", false);
			new Pay().execute();
		}
	}

	/**
	 * The order price less the deductible, both parsed with toMoney: a price of 1000.00 with
	 * 200.50 deducted gives 799.50. A full deductible gives zero, which Pay treats as nothing left
	 * to pay.
	 */
	private String left() {
		return ApplicationHelper.toMoney(price).subtract(ApplicationHelper.toMoney(deductible.getText().toString()))
				.toPlainString();
	}

	private void showLeft() {
		tvLeft.setText("￥" + left());
	}

	private List<ShengBean> readShengs() {
		// Any failure, such as a missing asset or bad JSON, yields an empty list instead of an
		// exception.
		try {
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// file as one token.
			Scanner s = new Scanner(getAssets().open(SHENG_FILE), "UTF-8");
			String text = s.useDelimiter("\\A").next();
			s.close();
			return AnalyzeJson.analyzeBuyShengs(new JSONObject(text));
		} catch (Exception e) {
			return new ArrayList<ShengBean>();
		}
	}

	class GetBalance extends AsyncTask<String, String, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// A null result counts as a failed request and leads to the retry dialog below.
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
				ClspDialog.getInstance().show(BuySafeActivity.this,
						"获取佣金信息失败，请检查你的网络，是否重试？", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(BuySafeActivity.this,
										"正在获取最新佣金信息", false);
								new GetBalance().execute();
							}
						});
				// Cancel closes the screen; otherwise balance would stay zero and any deductible
				// above zero would be refused.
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
			// Sends the amount from left() as the cash part and the parsed deductible. The
			// province, city and date come from the picker texts.
			String d = deductible.getText().toString();
			return GetData.paymentByInsuranceOrder(ApplicationHelper.getAgentId(), id,
					address.getText().toString(), contact.getText().toString(),
					mobile.getText().toString(), left(),
					ApplicationHelper.toMoney(d).toPlainString(), 1, tvProvince.getText().toString(),
					tvCity.getText().toString(), district.getText().toString(),
					tvDate.getText().toString());
		}

		@Override
		public void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			// A null reply means the request failed, and retrying sends the same form again.
			if (result == null) {
				ClspDialog.getInstance().show(BuySafeActivity.this,
						"提交支付信息失败，请检查你的网络，是否重试？", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(BuySafeActivity.this,
										"正在提交支付信息", false);
								new Pay().execute();
							}
						});
			} else if (!AnalyzeJson.justCode(result)) {
				// A reply whose code check fails shows the server's message and leaves the form
				// open for changes.
				ClspAlert.getInstance().show(BuySafeActivity.this,
						AnalyzeJson.justMessage(result));
			} else if (ApplicationHelper.toMoney(left()).signum() > 0) {
				// The rest goes through WeChat, with the trade number from the reply.
				Bundle bundle = new Bundle();
				bundle.putString("name", company);
				bundle.putString("money", left());
				bundle.putString("tradeNo", result.optString("tradeNo"));
				bundle.putString("content", "车险订单:" + id);
				// PayActivity sets success when the payment goes through, and this screen's
				// onResume then finishes it.
				baseStart(PayActivity.class, bundle);
			} else {
				// The deductible covered the whole price, so the order is paid already.
				ToastUtil.showToast(BuySafeActivity.this, "支付成功");
				finish();
			}
		}
	}
}
