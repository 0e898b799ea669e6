/*
 * Collects the vehicle details for one step of the form: 厂牌型号, 发动机号, the 17-character 车辆识别代码,
 * 初次登记日期 and 座位数. onCreate registers the activity with InsApplication and sets the layout.
 * findViews then wires the controls, and init pre-fills them from the SafeSelfBean shared through
 * ApplicationHelper, so returning to this screen shows earlier entries. The Next button checks the
 * fields in a fixed order and alerts on the first failure. Only when every check passes does it
 * write all values into the shared bean and open SafeOwnerActivity.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDateDialog;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;
import com.lanvavio.ccia.utils.ViewHelper;

public class SafeCarInfoActivity extends BaseSafeActivity {
	private TextView tv_ccdjrq;// 初次登记日期
	private NoEmojiEditText et_cpxh;// 厂牌型号
	private NoEmojiEditText et_fdjh;// 发动机号
	private NoEmojiEditText et_clsbdm;// 车辆识别代码
	private NoEmojiEditText et_zws;// 座位数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
		baseContentView(R.layout.activity_safe_car_info);
		// findViews must run before init, because init writes into the fields that findViews
		// assigns; in the other order those fields would still be null.
		findViews();
		init();
	}

	/**
	 * 绑定视图
	 */
	private void findViews() {
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run top to bottom and only the first failing one alerts, so an empty
				// model plus a short VIN shows only the model prompt. The VIN must be exactly 17
				// characters, so 16 or 18 both fail. The date fails while it still shows the
				// placeholder 请选择 or is empty.
				if (et_cpxh.getText().toString().length() == 0)
					ClspAlert.getInstance()
							.show(SafeCarInfoActivity.this, "请输入厂牌型号");
				else if (et_fdjh.getText().toString().length() == 0)
					ClspAlert.getInstance()
							.show(SafeCarInfoActivity.this, "请输入发动机号");
				else if (et_clsbdm.getText().toString().length() != 17)
					ClspAlert.getInstance()
							.show(SafeCarInfoActivity.this, "请检查车辆识别代码");
				else if (tv_ccdjrq.getText().toString().equals("请选择")
						|| ApplicationHelper.isEmpty(tv_ccdjrq.getText()
								.toString()))
					ClspAlert.getInstance()
							.show(SafeCarInfoActivity.this, "请选择初次登记日期");
				else if (et_zws.getText().toString().length() == 0)
					ClspAlert.getInstance()
							.show(SafeCarInfoActivity.this, "请输入座位数");
				else {
					// Nothing is written until every check has passed, so a rejected click leaves
					// the bean as it was.
					ApplicationHelper.getSafeSelfBean().setChangpaixinhao(
							et_cpxh.getText().toString());
					ApplicationHelper.getSafeSelfBean().setFadongjihao(
							et_fdjh.getText().toString());
					ApplicationHelper.getSafeSelfBean().setVin(
							et_clsbdm.getText().toString());
					ApplicationHelper
							.getSafeSelfBean()
							.setInitialRegistrationDate(
									tv_ccdjrq.getText().toString());
					ApplicationHelper.getSafeSelfBean().setSeating(
							et_zws.getText().toString());
					baseStart(SafeOwnerActivity.class);
				}
			}
		});
		// These fields are assigned after the Next listener is attached but before any click can
		// run, so the listener sees them set.
		tv_ccdjrq = (TextView) findViewById(R.id.ccdjrq);
		et_cpxh = (NoEmojiEditText) findViewById(R.id.cpxh);
		et_fdjh = (NoEmojiEditText) findViewById(R.id.fdjh);
		et_clsbdm = (NoEmojiEditText) findViewById(R.id.clsbdm);
		et_zws = (NoEmojiEditText) findViewById(R.id.zws);
		// 发动机和车辆识别码输入时自动转大写
		ViewHelper.setEditTextUpcase(et_fdjh);
		ViewHelper.setEditTextUpcase(et_clsbdm);
		// 日期选框
		tv_ccdjrq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm listener reads the picked time back through
				// ClspDateDialog.getInstance before dismissing the dialog.
				ClspDateDialog.getInstance().show(SafeCarInfoActivity.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tv_ccdjrq.setText(ClspDateDialog.getInstance()
										.getTime());
								ClspDateDialog.getInstance().dismiss();
							}
						});
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		SafeSelfBean safeSelfBean = ApplicationHelper.getSafeSelfBean();
		// Each field is filled only when the bean holds a non-null value, so fields never saved
		// keep the layout's default text, such as the date placeholder.
		if (safeSelfBean.getChangpaixinhao() != null)
			et_cpxh.setText(safeSelfBean.getChangpaixinhao());
		if (safeSelfBean.getFadongjihao() != null)
			et_fdjh.setText(safeSelfBean.getFadongjihao());
		if (safeSelfBean.getVin() != null)
			et_clsbdm.setText(safeSelfBean.getVin());
		if (safeSelfBean.getInitialRegistrationDate() != null)
			tv_ccdjrq.setText(safeSelfBean.getInitialRegistrationDate());
		if (safeSelfBean.getSeating() != null)
			et_zws.setText(safeSelfBean.getSeating());
	}
}
