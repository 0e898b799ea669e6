/*
 * Lists the agent's saved bank cards through BankcardAdapter, passes the tapped card to
 * ExportActivity.getInstance() and closes. The right title button, given the add icon, opens
 * PersonCardAddActivity.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.adapter.BankcardAdapter;
import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectBankCardActivity extends BaseActivity {

	BankcardAdapter adapter;
	ListView listView;
	TextView dog;

	/**
	 * Cleared in onDestroy, so a GetCards result arriving later leaves the closed screen alone.
	 */
	private boolean isRun;
	List<BankcardBean> list = new ArrayList<BankcardBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRun = true;
		baseInit(R.layout.activity_select_bank_card,
				getString(R.string.title_activity_select_bank_card), baseFinish,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						baseStart(PersonCardAddActivity.class);
					}
				});
		baseBtnRight().setImageResource(R.drawable.btn_add);
		findViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}

	/**
	 * Loading runs in onResume rather than onCreate, so the list is fetched again each time this
	 * screen returns to the foreground, such as after the add screen closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CircleDialog.getInstance().showDialog(this, "正在获取银行卡列表", true);
		new GetCards().execute();
	}

	private void findViews() {
		dog = (TextView) findViewById(R.id.dog);
		adapter = new BankcardAdapter(this, list);
		listView = (ListView) findViewById(R.id.list_bankcard);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExportActivity.getInstance().setBankCard(list.get(position));
				finish();
			}
		});
	}

	class GetCards extends AsyncTask<String, String, List<BankcardBean>> {
		@Override
		protected List<BankcardBean> doInBackground(String... params) {
			return GetData.getBankcard(ApplicationHelper.getAgentId());
		}

		@Override
		public void onPostExecute(List<BankcardBean> result) {
			if (isRun) {
				CircleDialog.getInstance().dismiss();
				// A null result means the fetch failed: the dialog offers a retry that starts a
				// new GetCards, and the listener set through setCancelOnClick dismisses it and
				// closes this screen.
				if (result == null) {
					ClspDialog.getInstance().show(SelectBankCardActivity.this,
							"获取列表失败，请检查你的网络，是否重试？",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ClspDialog.getInstance().dismiss();
									CircleDialog.getInstance().showDialog(
											SelectBankCardActivity.this,
											"正在获取银行卡列表", true);
									new GetCards().execute();
								}
							});
					ClspDialog.getInstance().setCancelOnClick(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ClspDialog.getInstance().dismiss();
									finish();
								}
							});
				} else {
					list = result;
					adapter.refresh(list);
					// A successful but empty list shows dog in place of rows.
					if (list.size() == 0) {
						dog.setVisibility(View.VISIBLE);
					} else {
						dog.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
