/*
 * Shows the agent's commission summary and works as a menu to four related screens. On creation it
 * wires the four rows to onClick and calls getInfo. getInfo posts the encoded agent id to the
 * statistics endpoint and fills three amounts from the reply's data object. A failure code and a
 * network error both open a retry dialog whose confirm button calls getInfo again, so retries
 * repeat until one succeeds or the dialog is dismissed another way.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.cmd.VolleyHelper;
import com.lanvavio.ccia.cmd.VolleyListener;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.RSA;

import java.util.HashMap;

import org.json.JSONObject;

public class BrokerageMenuActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "BrokerageMenuActivity";

	TextView text1;
	TextView text3;
	TextView text4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_brokerage_menu,getString(R.string.title_activity_brokerage_menu),true);
		findViews();
		getInfo();
	}
	
	private void findViews() {
		text1 = (TextView) findViewById(R.id.text1);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		findViewById(R.id.rlBrokerage1).setOnClickListener(this);
		findViewById(R.id.rlBrokerage2).setOnClickListener(this);
		findViewById(R.id.rlBrokerage3).setOnClickListener(this);
		findViewById(R.id.rlBrokerage4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlBrokerage1:
				baseStart(BrokerageDetailsActivity.class);
				break;
			case R.id.rlBrokerage2:
				baseStart(ExportActivity.class);
				break;
			case R.id.rlBrokerage3:
				baseStart(RankingActivity.class);
				break;
			case R.id.rlBrokerage4:
				baseStart(RankingTotalActivity.class);
				break;
		}
	}
	
	private void getInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The agent id is sent under the key agentID after passing through RSA.encoder, not as the
		// raw value.
		map.put("agentID", RSA.encoder(ApplicationHelper.getAgentId()));
		VolleyHelper.postWithCircle(TAG, NetworkHelper.baseUrl + "getMyBackStat", map, new VolleyListener(this) {

			@Override
			public void success(JSONObject json) {
				// AnalyzeJson.justCode decides success. The amounts are read with optString, so a
				// missing field shows as an empty string followed by the currency unit.
				if (AnalyzeJson.justCode(json)) {
					JSONObject jsonData = json.optJSONObject("data");
					text1.setText(jsonData.optString("allowWithdrawal") + "元");
					text3.setText(jsonData.optString("curMonth") + "元");
					text4.setText(jsonData.optString("amountTotal") + "元");
				} else {
					ClspDialog.getInstance().show(context, AnalyzeJson.justMessage(json) + "是否重试?", new View.OnClickListener() {
						public void onClick(View v) {
							// Each retry sends a completely new request before the dialog is
							// dismissed.
							getInfo();
							ClspDialog.getInstance().dismiss();
						}
					});
				}
			}

			@Override
			public void error(String message) {
				ClspDialog.getInstance().show(context, message + "是否重试?", new View.OnClickListener() {
					public void onClick(View v) {
						getInfo();
						ClspDialog.getInstance().dismiss();
					}
				});
			}
		}, true);
	}
}
