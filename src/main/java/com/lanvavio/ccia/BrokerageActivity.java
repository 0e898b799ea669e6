/*
 * Shows the agent's commission summary from the cached CommissionBean. A right title button opens
 * BrokerageDetailsActivity and another button opens ExportActivity.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.bean.CommissionBean;
import com.lanvavio.ccia.utils.ApplicationHelper;

/**
 * 经纪人体系
 * 
 */
public class BrokerageActivity extends BaseActivity2 {

	TextView money, percent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_brokerage, getString(R.string.title_activity_brokerage), baseFinish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseStart(BrokerageDetailsActivity.class);
			}
		});
		// Labelled after baseInit, because the shell's right Button is bound during that call.
		baseBtnRight().setText("明细");
		findViews();
	}

	private void findViews() {
		findViewById(R.id.btn_export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseStart(ExportActivity.class);
			}
		});
		money = (TextView) findViewById(R.id.ranking_money);
		percent = (TextView) findViewById(R.id.ranking_head_code);
		CommissionBean commission = ApplicationHelper.getCommission();
		// With no cached commission, the two text views keep their layout defaults.
		if (commission != null) {
			money.setText(String.valueOf(commission.getMonthCommission()));
			// Example: a total of 1200 and a percent of 85 give "历史总佣金1200元,您已击败85%车险代理人". The
			// percent sign is appended to the value before formatting.
			percent.setText(String.format("历史总佣金%s元,您已击败%s车险代理人", commission.getTotalCommission(), commission.getPercentCommission() + "%"));
		}
	}
}
