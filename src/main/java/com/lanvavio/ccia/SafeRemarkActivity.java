/*
 * Final step of the car insurance flow: it shows the remark saved in the shared SafeSelfBean. The
 * next button stores the edited remark, shows a non-cancelable progress dialog and submits the
 * bean's getNvps() to insurance/save on a background task. The reply decides between
 * SafeOverActivity and an alert.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;

import org.json.JSONObject;

public class SafeRemarkActivity extends BaseSafeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
		baseContentView(R.layout.activity_safe_remark);

		((NoEmojiEditText) findViewById(R.id.edRemark))
				.setText(ApplicationHelper.getSafeSelfBean().getRemark());
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remark is written to the bean before Save starts, so it is already there
				// when Save calls getNvps().
				ApplicationHelper.getSafeSelfBean()
						.setRemark(
								((NoEmojiEditText) findViewById(R.id.edRemark))
										.getText().toString());
				CircleDialog
						.getInstance()
						.showDialog(
								SafeRemarkActivity.this,
								"正在提交车险保单，提交速度和当前网络状态有关，请耐心等候",
								false);
				new Save().execute();
			}
		});
	}

	class Save extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			// Any exception is swallowed and leaves object null, which onPostExecute reports as a
			// slow network.
			try {
				object = NetworkHelper.getJson("insurance/save",
						ApplicationHelper.getSafeSelfBean().getNvps());
			} catch (Exception e) {
			}
			return object;
		}

		@Override
		public void onPostExecute(JSONObject result) {
			// Runs on the main thread, and the progress dialog is dismissed first on every
			// outcome. A reply passing AnalyzeJson.justCode continues; otherwise the message from
			// justMessage is shown.
			CircleDialog.getInstance().dismiss();
			if (result==null) {
				ClspAlert.getInstance().show(SafeRemarkActivity.this,
						"当前网络慢，请稍后重试");
			}else {
				if (AnalyzeJson.justCode(result)) {
					baseStart(SafeOverActivity.class);
				}else {
					ClspAlert.getInstance().show(SafeRemarkActivity.this,
							AnalyzeJson.justMessage(result));
				}
			}
		}
	}
}
