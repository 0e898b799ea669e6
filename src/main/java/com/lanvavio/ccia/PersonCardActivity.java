/*
 * Lists the agent's bank cards and lets the user delete selected ones or open the add-card screen.
 * Every onResume shows a progress dialog and starts a GetCards background task, whose result
 * replaces the shared list and refreshes the adapter. Selection lives in the adapter;
 * displayDelete shows the delete button only while something is selected. deleteCard posts the
 * selected IDs through Volley and, on success, removes them from the list, clears the selection
 * and hides the button.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.ccia.adapter.BankcardAdapter2;
import com.lanvavio.ccia.bean.BankcardBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.cmd.VolleyHelper;
import com.lanvavio.ccia.cmd.VolleyListener;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.RSA;
import com.lanvavio.ccia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PersonCardActivity extends BaseActivity {

	/**
	 * Set in onCreate, so getInstance returns null until the first instance has been created.
	 */
	private static PersonCardActivity instance = null;

	public static PersonCardActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// exit and addCard are field initializers, so they are already assigned when onCreate
		// passes them here.
		baseInit(R.layout.activity_person_card, getString(R.string.title_activity_person_card), exit, addCard);
		baseBtnRight().setImageResource(R.drawable.btn_add);
		findViews();
	}
	
	TextView dog;
	ListView listView;
	BankcardAdapter2 adapter;
	Button delete;
	
	OnClickListener exit = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	OnClickListener addCard = new OnClickListener() {
		public void onClick(View v) {
			baseStart(PersonCardAddActivity.class);
		}
	};
	
	/**
	 * Cleared in onDestroy so a GetCards result arriving after the activity is gone does not touch
	 * its dialogs or views.
	 */
	private boolean isRun = true;
	
	@Override
	public void onDestroy() {
		super.onDestroy();;
		isRun = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();;
		// Loading here rather than in onCreate makes the list reload on return from
		// PersonCardAddActivity.
		CircleDialog.getInstance().showDialog(this, "正在获取银行卡列表", true);
		new GetCards().execute();
	}

	private void findViews() {
		dog = (TextView) findViewById(R.id.dog);
		// The adapter gets the initial empty list; because onPostExecute later reassigns list,
		// every update goes through adapter.refresh with the current reference.
		adapter = new BankcardAdapter2(this, list);
		listView = (ListView) findViewById(R.id.list_bankcard);
		listView.setAdapter(adapter);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ClspDialog.getInstance().show(PersonCardActivity.this, "确定删除？", new OnClickListener() {	
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						deleteCard();
					}
				});
			}
		});
	}
	
	public void displayDelete() {
		if (adapter.getSelectList().size() == 0) {
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
		}
	}

	private static final String TAG = "DeleteBankCard";
	
	private void deleteCard() {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("agentID", RSA.encoder(ApplicationHelper.getAgentId()));
		StringBuilder sb = new StringBuilder();
		// Joins the selected IDs with commas, e.g. IDs 7, 12 and 30 give "7,12,30", which is then
		// RSA-encoded as a single field.
		for (int i = 0; i < adapter.getSelectList().size(); i++) {
			if (i == 0)
				sb.append(adapter.getSelectList().get(i).getId());
			else
				sb.append("," + adapter.getSelectList().get(i).getId());
		}
		map.put("bankCardIDs", RSA.encoder(sb.toString()));

		CircleDialog.getInstance().showDialog(this, "正在删除选中的卡片，请勿退出", false);
		VolleyHelper.post(TAG, NetworkHelper.baseUrl + "userBankCard/delete", map, new VolleyListener(this){

			@Override
			public void success(JSONObject response) {
				CircleDialog.getInstance().dismiss();
				if (AnalyzeJson.justCode(response)) {
					ToastUtil.showToast(context, "删除成功");
					// Removes the deleted beans locally instead of refetching, then clears the
					// selection so displayDelete hides the button.
					list.removeAll(adapter.getSelectList());
					adapter.getSelectList().clear();
					adapter.refresh(list);
					displayDelete();
				} else {
					// Confirming reruns deleteCard, which rebuilds the request from the selection
					// as it is at that moment.
					ClspDialog.getInstance().show(context, AnalyzeJson.justMessage(response), new OnClickListener() {	
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							deleteCard();
						}
					});
				}
			}

			@Override
			public void error(String result) {
				CircleDialog.getInstance().dismiss();
				// A transport error offers the same retry as a server-side failure.
				ClspDialog.getInstance().show(context, result + "，是否重试？", new OnClickListener() {	
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						deleteCard();
					}
				});
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		// With a selection active, back only clears it; a second press with nothing selected
		// closes the screen.
		if (adapter.getSelectList().size() > 0) {
			adapter.getSelectList().clear();
			adapter.notifyDataSetChanged();
			displayDelete();
		} else {
			finish();
		}
	}
	
	List<BankcardBean> list = new ArrayList<BankcardBean>();
	
	class GetCards extends AsyncTask<String, String, List<BankcardBean>> {

		@Override
		protected List<BankcardBean> doInBackground(String... params) {
			// Runs off the main thread; a null return is treated as a failed fetch in
			// onPostExecute.
			return GetData.getBankcard(ApplicationHelper.getAgentId());
		}
		
		@Override
		public void onPostExecute(List<BankcardBean> result) {
			if (isRun) {
				CircleDialog.getInstance().dismiss();
				if (result == null) {
					// Confirm reshows the progress dialog and starts a fresh GetCards, since an
					// AsyncTask instance can run only once.
					ClspDialog.getInstance().show(PersonCardActivity.this, "获取列表失败，请检查你的网络，是否重试？", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							CircleDialog.getInstance().showDialog(PersonCardActivity.this, "正在获取银行卡列表", true);
							new GetCards().execute();
						}
					});
					// Cancelling the retry dialog closes the screen, as there is no list to show.
					ClspDialog.getInstance().setCancelOnClick(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClspDialog.getInstance().dismiss();
							finish();
						}
					});
				} else {
					list = result;;
					adapter.refresh(list);
					// The dog view is the empty-state marker, visible only when the fetch succeeds
					// with zero cards.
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
