/*
 * Lets the signed-in agent change the password. A click on the button checks the three fields in
 * turn, shows a progress dialog and starts an AccountSafe task, which sends the agent id with the
 * old and new passwords off the main thread. The result becomes a success alert, or a retry dialog
 * when the call returns null or the reply's code marks failure. Each retry starts a fresh task
 * that reads the fields as they stand at that moment.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;

import org.json.JSONObject;

/**
 * 帐号安全
 * 
 */
public class AcountSafeActivity extends BaseActivity {

	/**
	 * Old, new and repeated password inputs; each AccountSafe run reads their text again, so edits
	 * made before a retry are what gets sent.
	 */
	EditText newPassword, rePassword,oldPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_acount_safe, getString(R.string.title_activity_acount_safe), true);
		findViews();
	}

	private void findViews() {
		
		oldPassword = (EditText) findViewById(R.id.safe_password_old);
		newPassword = (EditText) findViewById(R.id.safe_password);
		rePassword = (EditText) findViewById(R.id.safe_password2);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: old password under 6
				// characters, then new password under 6, then new and repeated not equal. For
				// example, "abc123" and "abc124" pass both length checks and fail on equality.
				if (oldPassword.getText().toString().length()<6) {
					ClspAlert.getInstance().show(AcountSafeActivity.this, "请检查你现在的密码");
				} else if (newPassword.getText().toString().length() < 6) {
					ClspAlert.getInstance().show(AcountSafeActivity.this, "新密码长度应该在6~10位之间");
				} else if (!newPassword.getText().toString().equals(rePassword.getText().toString())) {
					ClspAlert.getInstance().show(AcountSafeActivity.this, "两次输入的密码不同，请检查");
				} else {
					CircleDialog.getInstance().showDialog(AcountSafeActivity.this, "正在修改密码", false);
					new AccountSafe().execute();
				}
			}
		});
		
	}

	class AccountSafe extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return GetData.changePassword(ApplicationHelper.getAgentId(),
					  oldPassword.getText().toString(),
					  newPassword.getText().toString());
		}

		@Override
		public void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			if (result == null) {
				ClspDialog.getInstance().show(AcountSafeActivity.this, "修改密码失败，请检查当前网络，是否重试？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(AcountSafeActivity.this, "正在修改密码", false);
								// An AsyncTask instance can be executed only once, so each retry
								// builds a new one.
								new AccountSafe().execute();
							}
						});
				return;
			}

			// justCode decides success; otherwise the server's text from justMessage is shown with
			// a retry prompt.
			if (AnalyzeJson.justCode(result)) {
				ClspAlert.getInstance().show(AcountSafeActivity.this, "密码修改成功，请记住您的新密码用于下一次登录使用！");
			} else {
				ClspDialog.getInstance().show(AcountSafeActivity.this, AnalyzeJson.justMessage(result) + "是否重试？",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ClspDialog.getInstance().dismiss();
								CircleDialog.getInstance().showDialog(AcountSafeActivity.this, "正在修改密码", false);
								new AccountSafe().execute();
							}
						});
			}
		}
	}
}
