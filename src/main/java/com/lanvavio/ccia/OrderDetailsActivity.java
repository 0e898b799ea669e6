/*
 * Shows one insurance order and lets the user act on it according to its status. On every resume
 * it reads the order id from the launch intent, shows a loading dialog and fetches the order in
 * the background with GetDetails. bindData then fills the prices, delivery info and detail list,
 * and switches sections and buttons by status 1 to 6. Paying hands the order to BuySafeActivity,
 * while changing or resubmitting fetches selection info through GetInfos and opens
 * AskPrice2Activity. Both tasks check isRun, so a result that arrives after onDestroy touches
 * nothing, and on failure each offers a retry dialog.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.adapter.SafeDetailsAdapter;
import com.lanvavio.ccia.bean.OrderBean;
import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 * 
 * 服务于一个订单
 * 
 */
public class OrderDetailsActivity extends BaseActivity {

	/**
	 * Loads this order for the current agent. On success it stores the bean, updates the open
	 * order list and binds the screen. On a null result it asks whether to retry: retrying reopens
	 * the loading dialog and runs a fresh task, and cancelling closes the activity.
	 */
	class GetDetails extends AsyncTask<String, String, OrderBean> {

		@Override
		protected OrderBean doInBackground(String... params) {
			return GetData.getOrderDetails(ApplicationHelper.getAgentId(), id);
		}

		@Override
		public void onPostExecute(OrderBean result) {
			// isRun turns false in onDestroy, so a late result must not show dialogs on a finished
			// activity or bind its views.
			if (!isRun) {
				return;
			}
			// The loading dialog is closed before either branch, so it never stays up behind the
			// retry dialog.
			CircleDialog.getInstance().dismiss();
			if (result != null) {
				orderBean = result;
				// The fresh bean is pushed back into the order list by id, when that list is there,
				// so it shows this order's latest data.
				if (OrderActivity.getInstance() != null)
					OrderActivity.getInstance().replaceById(id,
							orderBean);
				// bindData reads orderBean and the views found in onCreate, so it may only run
				// after orderBean is assigned above.
				bindData();
				return;
			}
			ClspDialog.getInstance().show(OrderDetailsActivity.this, "加载订单详情失败，请检查你的网络，是否重试？",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							CircleDialog.getInstance().showDialog(
									OrderDetailsActivity.this, "正在加载订单详情", true);
							// An AsyncTask instance can execute only once, so the retry needs a
							// new GetDetails.
							new GetDetails().execute();
						}
					});
			// Without order data there is nothing to show, so cancelling the retry dialog ends the
			// screen.
			ClspDialog.getInstance().setCancelOnClick(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ClspDialog.getInstance().dismiss();
					OrderDetailsActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Fetches the selection info for this order. On success it saves the result through
	 * ApplicationHelper first and then starts AskPrice2Activity. On failure it offers a retry
	 * dialog, and here no cancel handler is set.
	 */
	class GetInfos extends AsyncTask<String, String, SafeSelfBean> {

		@Override
		protected SafeSelfBean doInBackground(String... params) {
			return GetData.getSafeSelfBean(
					ApplicationHelper.getAgentId(), id);
		}

		@Override
		public void onPostExecute(SafeSelfBean result) {
			if (!isRun) {
				return;
			}
			CircleDialog.getInstance().dismiss();
			if (result != null) {
				ApplicationHelper.setSafeSelfBean(result);
				OrderDetailsActivity.this.baseStart(AskPrice2Activity.class);
				return;
			}
			ClspDialog.getInstance().show(OrderDetailsActivity.this, "获取选保信息失败，请检查你的网络，是否重试？",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							// The retry goes through againSubmit, which shows the loading dialog
							// again and runs a new GetInfos.
							againSubmit();
						}
					});
		}
	}

	/**
	 * 网格中每项文字的适配器
	 * 
	 */
	class GridAdapter extends BaseAdapter {
		/**
		 * This empty list is replaced by whatever the constructor gets.
		 */
		List<String> list = new ArrayList<String>();
		LayoutInflater inflater;

		public GridAdapter(Context context, List<String> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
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
		public View getView(int position, View view, final ViewGroup g)
		{
			final String str = list.get(position);
			if (view == null) {
				view = inflater.inflate(R.layout.item_grid_order, null);
				// The TextView is kept as the row's tag, so recycled rows skip findViewById. It
				// goes through the activity field grid, which every row shares.
				grid = (TextView) view.findViewById(R.id.text);
				view.setTag(grid);
			} else {
				grid = (TextView) view.getTag();
			}
			grid.setText(str);
			return view;
		}

	}

	/**
	 * Key of the intent extra that carries the order id.
	 */
	public static final String ID = "id";
	/**
	 * Set in onCreate to the most recently created instance, so other screens can reach it through
	 * getInstance.
	 */
	private static OrderDetailsActivity instance;

	public static OrderDetailsActivity getInstance() {
		return OrderDetailsActivity.instance;
	}

	private LinearLayout againLayout;
	private Button btnAgain;
	private Button btnChange;
	private Button btnHebao;
	private Button btnPay;

	private TextView ccsPrice, ccsPriceHb;
	private TextView diyong;
	private LinearLayout diyongLayout;

	TextView grid;
	private TextView hebaoPrice;
	private TextView hint;

	/**
	 * Read from the intent on each resume. Both tasks and the pay button use it.
	 */
	private String id;
	private TextView insuranceName;
	/** 交强险价格 */
	private TextView jqxPrice, jqxPriceHb;

	private ListView listView;
	private LinearLayout llAddress;
	private OrderBean orderBean;

	private LinearLayout orderLayout;

	private TextView orderNumber;
	/** 返还百分比 */
	private TextView percentJqx, percentSyx;

	private TextView plate;
	/** 合计 */
	private TextView priceTotal;
	private TextView remark;
	/** 商业险价格 */
	private TextView syxPrice, syxPriceHb;
	private TextView time;
	private TextView tvAddress, tvDate, tvPhone, tvContact;

	/**
	 * Cleared in onDestroy. The tasks check it before doing anything with their results.
	 */
	private boolean isRun = true;

	/** 实付款 */
	private TextView shifukuan;

	/**
	 * Shared by the change button, the resubmit button and the GetInfos retry. Each call shows the
	 * loading dialog and starts a new task.
	 */
	private void againSubmit() {
		CircleDialog.getInstance().showDialog(this, "正在获取选保信息", false);
		new GetInfos().execute();
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		// 基础数据
		orderNumber.setText("订单号:" + orderBean.getId());
		plate.setText("车牌号:" + orderBean.getPlate());
		insuranceName.setText("投保:" + orderBean.getSafeCompany());
		time.setText("创建时间:" + orderBean.getTime());

		// 实际下单
		jqxPrice.setText("￥" + orderBean.getPriceJqx());
		syxPrice.setText("￥" + orderBean.getPriceSyx());
		hebaoPrice.setText("￥" + orderBean.getPriceHebao());
		// The discount is shown with a leading minus as a deduction.
		diyong.setText("-￥" + orderBean.getPriceDiyong());
		shifukuan.setText("￥" + orderBean.getPriceShifukuan());
		// 核保价格
		ccsPrice.setText("￥" + orderBean.getPriceCcs());
		// A price of "-" means no underwriting price, so it is shown bare: "-" stays "-" and never
		// becomes "￥-". The same rule applies to the next two prices.
		if ("-".equals(orderBean.getPriceJqxHb())) {
			jqxPriceHb.setText("-");
		} else {
			jqxPriceHb.setText("￥" + orderBean.getPriceJqxHb());
		}
		if ("-".equals(orderBean.getPriceCcsHb())) {
			ccsPriceHb.setText("-");
		} else {
			ccsPriceHb.setText("￥" + orderBean.getPriceCcsHb());
		}
		if ("-".equals(orderBean.getPriceSyxHb())) {
			syxPriceHb.setText("-");
		} else {
			syxPriceHb.setText("￥" + orderBean.getPriceSyxHb());
		}
		priceTotal.setText("￥" + orderBean.getPriceTotal());
		// This overwrites the text set earlier for hebaoPrice. For example, a value "-" ends as
		// "-" here instead of the "￥-" written first.
		if ("-".equals(orderBean.getPriceHebao())) {
			hebaoPrice.setText("-");
		} else {
			hebaoPrice.setText("￥" + orderBean.getPriceHebao());
		}

		remark.setText("备注：" + orderBean.getRemark());
		percentJqx.setText("交强险：" + orderBean.getPercentJqx() + "%");
		percentSyx.setText("商业险：" + orderBean.getPercentSyx() + "%");
		tvDate.setText("派送日期：" + orderBean.getOrderDate());
		tvPhone.setText("电话：" + orderBean.getOrderPhone());
		tvAddress.setText("派送地址：" + orderBean.getOrderAddress());
		tvContact.setText("联系人：" + orderBean.getOrderContact());

		listView.setAdapter(new SafeDetailsAdapter(this, orderBean
				.getSafeDetailsList()));
		// Called after setAdapter because the height is worked out from the adapter's rows.
		ViewHelper.setListViewHeightBasedOnChildren(listView);

		// 调整界面
		switch (orderBean.getStatus()) {
		// Every case sets the same visibility group. A status outside 1 to 6 changes nothing, so
		// the views keep their layout state or the state from the last bind.
		case 1:
			orderLayout.setVisibility(View.GONE);
			btnHebao.setVisibility(View.VISIBLE);
			diyongLayout.setVisibility(View.GONE);
			againLayout.setVisibility(View.GONE);
			llAddress.setVisibility(View.GONE);
			hint.setVisibility(View.GONE);
			break;
		// Awaiting payment: only the pay/change button row is shown.
		case 2:
			// 待支付
			orderLayout.setVisibility(View.VISIBLE);
			btnHebao.setVisibility(View.GONE);
			diyongLayout.setVisibility(View.GONE);
			againLayout.setVisibility(View.GONE);
			llAddress.setVisibility(View.GONE);
			hint.setVisibility(View.GONE);

			// Listeners are set again on each bind, replacing the previous ones, so they act on
			// the current orderBean.
			btnPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order id, company and underwriting price are handed over statically before
					// BuySafeActivity starts.
					BuySafeActivity.setAllValues(id,
							orderBean.getSafeCompany(),
							orderBean.getPriceHebao());
					baseStart(BuySafeActivity.class);
				}
			});
			btnChange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					againSubmit();
				}
			});
			break;
		case 3:
			// 已付款
			orderLayout.setVisibility(View.GONE);
			btnHebao.setVisibility(View.VISIBLE);
			diyongLayout.setVisibility(View.VISIBLE);
			againLayout.setVisibility(View.GONE);
			llAddress.setVisibility(View.VISIBLE);
			// btnHebao now works as a status label with the text 已付款.
			btnHebao.setText("已付款");
			hint.setVisibility(View.GONE);
			break;
		case 4:
			// 已完成
			orderLayout.setVisibility(View.GONE);
			btnHebao.setVisibility(View.VISIBLE);
			llAddress.setVisibility(View.VISIBLE);
			diyongLayout.setVisibility(View.VISIBLE);
			againLayout.setVisibility(View.GONE);
			btnHebao.setText("已完成");
			hint.setVisibility(View.GONE);
			break;
		// Statuses 5 and 6 are handled the same way in this code: they show the server's reason
		// and a resubmit button.
		case 5:
			orderLayout.setVisibility(View.GONE);
			btnHebao.setVisibility(View.GONE);
			diyongLayout.setVisibility(View.GONE);
			againLayout.setVisibility(View.VISIBLE);
			llAddress.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
			hint.setText(orderBean.getReason());

			btnAgain.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					againSubmit();
				}
			});
			break;
		case 6:
			orderLayout.setVisibility(View.GONE);
			btnHebao.setVisibility(View.GONE);
			diyongLayout.setVisibility(View.GONE);
			againLayout.setVisibility(View.VISIBLE);
			llAddress.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
			hint.setText(orderBean.getReason());
			btnAgain.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					againSubmit();
				}
			});
			break;
		}
	}

	private void findViews() {
		hint = (TextView) findViewById(R.id.hint);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvContact = (TextView) findViewById(R.id.tv_contact);
		llAddress = (LinearLayout) findViewById(R.id.ll_address);

		orderNumber = (TextView) findViewById(R.id.order_number);
		plate = (TextView) findViewById(R.id.plate);
		insuranceName = (TextView) findViewById(R.id.company);
		time = (TextView) findViewById(R.id.time);
		jqxPrice = (TextView) findViewById(R.id.jqx);
		syxPrice = (TextView) findViewById(R.id.syx);
		hebaoPrice = (TextView) findViewById(R.id.totalUnderwriting);
		listView = (ListView) findViewById(R.id.list_order);
		btnHebao = (Button) findViewById(R.id.inHb);
		btnPay = (Button) findViewById(R.id.pay);
		btnChange = (Button) findViewById(R.id.change);
		btnAgain = (Button) findViewById(R.id.again);
		diyong = (TextView) findViewById(R.id.diyong);
		shifukuan = (TextView) findViewById(R.id.shifukuan);

		orderLayout = (LinearLayout) findViewById(R.id.layout_orderBtn);
		diyongLayout = (LinearLayout) findViewById(R.id.layout_diyong);
		againLayout = (LinearLayout) findViewById(R.id.layout_again);

		// 核保价格
		jqxPriceHb = (TextView) findViewById(R.id.jqxUnderwriting);
		ccsPrice = (TextView) findViewById(R.id.ccs);
		ccsPriceHb = (TextView) findViewById(R.id.ccsUnderwriting);
		syxPriceHb = (TextView) findViewById(R.id.syxUnderwriting);
		priceTotal = (TextView) findViewById(R.id.total);
		remark = (TextView) findViewById(R.id.remark);
		percentJqx = (TextView) findViewById(R.id.jqxReturn);
		percentSyx = (TextView) findViewById(R.id.syxReturn);
	}

	/**
	 * 通过启动传递的参数拿到界面显示的数据
	 */
	private void getInfoByIntent() {
		// The id is read again on every resume, so a new fetch always uses the id from the launch
		// intent.
		id = this.getIntent().getExtras().getString(ID);
		CircleDialog.getInstance().showDialog(this, "正在加载订单详情", true);
		new GetDetails().execute();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_order_details,
				getString(R.string.title_activity_order_details), true);
		// Set before findViews so getInstance returns this activity while its views are being
		// looked up.
		instance = this;
		findViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending tasks whose results arrive after this point return early in onPostExecute.
		isRun = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The order is fetched on every resume, not only on creation. Returning from the payment
		// or price screens therefore shows fresh data, and each resume starts another request.
		getInfoByIntent();
	}

}
