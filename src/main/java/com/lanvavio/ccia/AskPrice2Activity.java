package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.bean.SafeDetailsBean;
import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDateDialog;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;
import com.zcw.togglebutton.ToggleButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * First step of the quote flow: car, mobile and coverage choices, then an estimate of the price.
 * The flow goes on to SelectSafeActivity.
 */
public class AskPrice2Activity extends BaseSafeActivity {
	/**
	 * The nine coverage items, in this order everywhere below: 交强险, 车损, 第三者, 盗抢, 司乘, 划痕, 玻璃,
	 * 自燃, 不计免赔.
	 */
	private static final int[] TOGGLE_IDS = { R.id.jqx, R.id.cs, R.id.dsz,
			R.id.dq, R.id.sc, R.id.hh, R.id.bl, R.id.zr, R.id.bjmp };
	private static final String[] NAMES = { "交强险", "车辆损失险", "第三者责任险",
			"全车盗抢险", "司乘人员责任险", "车身划痕险", "玻璃单独破碎险", "自燃损失险", "不计免赔险" };
	// ----------估价数据----------
	/** Share of the new-car price, per item. */
	private static final double[] RATES = { 0, 0.012, 0, 0.005, 0, 0, 0.002,
			0.0015, 0 };
	/** Fixed amount in yuan, per item. */
	private static final double[] FIXED = { 950, 0, 1000, 0, 100, 400, 0, 0, 0 };
	/** 车船税, charged with 交强险. */
	private static final double CCS = 300;
	/** 不计免赔: share of the other chosen commercial items. */
	private static final double RATE_BJMP = 0.15;

	private NoEmojiEditText et_plate;// 车牌号
	private TextView tv_date;// 购置日期
	private NoEmojiEditText et_price;// 新车购置价
	private NoEmojiEditText et_mobile;// 手机号码
	private ToggleButton[] toggles = new ToggleButton[9];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
		baseContentView(R.layout.activity_ask_price2);
		if (ApplicationHelper.getSafeSelfBean() == null)
			ApplicationHelper.setSafeSelfBean(new SafeSelfBean());
		findViews();
		init();
	}

	/**
	 * 绑定视图
	 */
	private void findViews() {
		et_plate = (NoEmojiEditText) findViewById(R.id.plate);
		tv_date = (TextView) findViewById(R.id.purchase_date);
		et_price = (NoEmojiEditText) findViewById(R.id.price);
		et_mobile = (NoEmojiEditText) findViewById(R.id.mobile);
		for (int i = 0; i < toggles.length; i++)
			toggles[i] = (ToggleButton) findViewById(TOGGLE_IDS[i]);
		// 日期选框
		tv_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClspDateDialog.getInstance().show(AskPrice2Activity.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tv_date.setText(ClspDateDialog.getInstance()
										.getTime());
								ClspDateDialog.getInstance().dismiss();
							}
						});
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
	}

	/**
	 * Checks run in order and only the first failure is shown. The bean is written only after
	 * every check passes.
	 */
	private void next() {
		int[] c = new int[9];
		int chosen = 0;
		for (int i = 0; i < c.length; i++) {
			c[i] = toggles[i].isToggleOn() ? 1 : 0;
			chosen += c[i];
		}
		BigDecimal price = ApplicationHelper.toMoney(et_price.getText().toString());
		if (et_plate.getText().toString().length() == 0)
			ClspAlert.getInstance().show(this, "请输入车牌号");
		else if (tv_date.getText().toString().equals("请选择")
				|| ApplicationHelper.isEmpty(tv_date.getText().toString()))
			ClspAlert.getInstance().show(this, "请选择购置日期");
		else if (price.signum() <= 0)
			ClspAlert.getInstance().show(this, "请输入新车购置价");
		else if (!ApplicationHelper.isPhoneNum(et_mobile.getText().toString()))
			ClspAlert.getInstance().show(this, "请检查手机号码");
		else if (chosen == 0)
			ClspAlert.getInstance().show(this, "请至少选择一项保障");
		else {
			SafeSelfBean bean = ApplicationHelper.getSafeSelfBean();
			bean.setPlateNumber(et_plate.getText().toString());
			bean.setPurchaseDate(tv_date.getText().toString());
			bean.setVehiclePrice(et_price.getText().toString());
			bean.setMobile(et_mobile.getText().toString());
			bean.setCompulsoryInsurance(c[0]);
			bean.setDamageInsurance(c[1]);
			bean.setThirdInsurance(c[2]);
			bean.setStolenRescueInsurance(c[3]);
			bean.setLiabilityInsurance(c[4]);
			bean.setBodyInsurance(c[5]);
			bean.setGlassInsurance(c[6]);
			bean.setNaturalLossRisk(c[7]);
			bean.setExcludingInsurance(c[8]);
			estimate(bean, c, price);
			baseStart(SelectSafeActivity.class);
		}
	}

	/**
	 * Fills the estimated prices and one detail row per chosen commercial item (交强险 and 车船税
	 * have their own lines, as in the order details). Each item is rounded to the fen, and the
	 * sums are made from the rounded items.
	 */
	private void estimate(SafeSelfBean bean, int[] c, BigDecimal price) {
		List<SafeDetailsBean> details = new ArrayList<SafeDetailsBean>();
		BigDecimal jqx = BigDecimal.ZERO, ccs = BigDecimal.ZERO, syx = BigDecimal.ZERO;
		if (c[0] == 1) {
			jqx = yuan(BigDecimal.valueOf(FIXED[0]));
			ccs = yuan(BigDecimal.valueOf(CCS));
		}
		for (int i = 1; i < 8; i++) {
			if (c[i] == 1) {
				BigDecimal m = yuan(price.multiply(BigDecimal.valueOf(RATES[i]))
						.add(BigDecimal.valueOf(FIXED[i])));
				syx = syx.add(m);
				details.add(detail(NAMES[i], m));
			}
		}
		if (c[8] == 1) {
			BigDecimal m = yuan(syx.multiply(BigDecimal.valueOf(RATE_BJMP)));
			syx = syx.add(m);
			details.add(detail(NAMES[8], m));
		}
		bean.setMoneyJqx(jqx.toPlainString());
		bean.setMoneyCcs(ccs.toPlainString());
		bean.setMoneySyx(syx.toPlainString());
		bean.setMoneyTotal(jqx.add(ccs).add(syx).toPlainString());
		bean.setSafeDetailsList(details);
	}

	private static BigDecimal yuan(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP);
	}

	private static SafeDetailsBean detail(String name, BigDecimal price) {
		SafeDetailsBean d = new SafeDetailsBean();
		d.setName(name);
		d.setPrice(price.toPlainString());
		// Not underwritten yet: shown as "-", as the order details show it.
		d.setPriceHebao("-");
		return d;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Restores earlier input, or what insurance/view gave back. A null field keeps the layout's
		// own text.
		SafeSelfBean bean = ApplicationHelper.getSafeSelfBean();
		if (bean.getPlateNumber() != null)
			et_plate.setText(bean.getPlateNumber());
		if (bean.getPurchaseDate() != null)
			tv_date.setText(bean.getPurchaseDate());
		if (bean.getVehiclePrice() != null)
			et_price.setText(bean.getVehiclePrice());
		if (bean.getMobile() != null)
			et_mobile.setText(bean.getMobile());
		int[] c = { bean.getCompulsoryInsurance(), bean.getDamageInsurance(),
				bean.getThirdInsurance(), bean.getStolenRescueInsurance(),
				bean.getLiabilityInsurance(), bean.getBodyInsurance(),
				bean.getGlassInsurance(), bean.getNaturalLossRisk(),
				bean.getExcludingInsurance() };
		int chosen = 0;
		for (int i = 0; i < c.length; i++) {
			toggles[i].toggle(c[i] == 1);
			chosen += c[i];
		}
		// Nothing chosen yet (a new quote, or one from insurance/view): 交强险 on at first.
		if (chosen == 0)
			toggles[0].toggleOn();
	}
}
