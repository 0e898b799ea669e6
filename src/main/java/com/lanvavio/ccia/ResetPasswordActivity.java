/*
 * Drives the password-reset screen: the user requests an SMS code for a phone number, then submits
 * a new password with that code. onClick checks the input and starts GetCaptcha or ResetPwd in the
 * background. A successful code request registers an SMS receiver and starts a 60-second countdown
 * through showNumber. A successful reset chains into Login, which opens MainActivity. The static
 * countdown and phone number let a recreated screen resume the timer and refill the number.
 */
package com.lanvavio.ccia;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.SMSReceiver;

import org.json.JSONObject;

/*******************************************************
 * description:找回密码
 *******************************************************/
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 获取当前类的实例
	 */
	private static ResetPasswordActivity instance;

	/**
	 * Returns the instance stored by the latest onCreate, or null before any onCreate.
	 */
	public static ResetPasswordActivity getInstance() {
		return instance;
	}

	/**
	 * 电话号码
	 */
	public EditText edPhone;
	/**
	 * 验证码
	 */
	public EditText edYanzhengma;
	/**
	 * 密码
	 */
	public EditText edPwd;
	/**
	 * 重复密码
	 */
	public EditText edPwdR;
	/**
	 * 获取验证码
	 */
	public Button btnYan;
	/**
	 * 提交
	 */
	public Button btnSubmit;
	/**
	 * 保存输入过的手机号
	 */
	private static String phoneNumber = "";
	/**
	 * 获取验证码的剩余倒计时秒数
	 */
	private static int showNumber = 0;
	/**
	 * False during the countdown; onClick ignores the code button while it is false.
	 */
	public boolean canGet = true;

	/**
	 * 自动写验证码的广播接收器
	 */
	public SMSReceiver mySmsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_reset_password,
				getString(R.string.title_activity_reset_password), true);
		instance = this;
		findViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes a countdown left running by an earlier instance, using the static
		// remaining-seconds value.
		if (showNumber > 0) {
			canGet = false;
			btnYan.setBackgroundResource(R.drawable.btn_gray);
			btnYan.setTextColor(Color.BLACK);
			showNumber();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops the pending tick while the screen is hidden. The handler is null until the
			// first countdown, which is why the call is wrapped.
			handler.removeCallbacks(runnable);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The receiver may never have been registered, or showNumber may already have removed
			// it, so a failure here is absorbed.
			unregisterReceiver(mySmsReceiver);
		} catch (Exception ex) {

		}
		// Saved for findViews to restore into edPhone the next time the screen opens.
		phoneNumber = edPhone.getText().toString();
	}

	public void findViews() {
		edPhone = (EditText) findViewById(R.id.reset_phone);
		edYanzhengma = (EditText) findViewById(R.id.reset_captcha);
		edPwd = (EditText) findViewById(R.id.reset_password);
		edPwdR = (EditText) findViewById(R.id.reset_pwd);
		btnYan = (Button) findViewById(R.id.reset_get_captcha);
		btnSubmit = (Button) findViewById(R.id.reset_submit);
		btnYan.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		edPhone.setText(phoneNumber);
	}

	Handler handler;
	Runnable runnable;

	/**
	 * Uses the same one-second countdown as registration: a positive count posts a fresh runnable
	 * that shows the count, decrements it and calls back in. At zero or below, it unregisters the
	 * SMS receiver and restores the green button. From 60, the button reads 60秒 down to 1秒, then
	 * resets.
	 */
	public void showNumber() {
		if (showNumber <= 0) {
			try {
				unregisterReceiver(mySmsReceiver);
			} catch (Exception ex) {

			}
			btnYan.setText("获取验证码");
			canGet = true;
			handler.removeCallbacks(runnable);
			btnYan.setBackgroundResource(R.drawable.bg_btn_green);
			btnYan.setTextColor(Color.WHITE);
		} else {
			handler = new Handler();
			runnable = new Runnable() {
				public void run() {
					btnYan.setText(showNumber + "秒");
					showNumber = showNumber - 1;
					showNumber();
				}
			};
			handler.postDelayed(runnable, 1000);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.reset_get_captcha:// 获取验证码
			if (canGet) {
				if (ApplicationHelper.isPhoneNum(edPhone.getText().toString())) {
					CircleDialog.getInstance().showDialog(this, "正在获取验证码...",
							false);
					new GetCaptcha().execute();
				} else {
					ClspAlert.getInstance().show(this, "请检查您的手机号码是否有误");
				}
			}
			break;
		case R.id.reset_submit:
			// Order of checks: phone of 11 characters, password of at least 6, code of exactly 4,
			// then matching passwords. The first failure shows its alert and returns.
			if (edPhone.getText().toString().length() != 11) {
				ClspAlert.getInstance().show(this, "请输入手机号");
				return;
			}
			if (edPwd.getText().length() < 6) {
				ClspAlert.getInstance().show(this, "密码为6~10位");
				return;
			}
			if (edYanzhengma.getText().toString().length() != 4) {
				ClspAlert.getInstance().show(this, "请检查一下您的验证码");
				return;
			}
			if (edPwd.getText().toString().equals(edPwdR.getText().toString())) {

				CircleDialog.getInstance().showDialog(this, "正在找回密码...", false);
				new ResetPwd().execute();
			} else {
				ClspAlert.getInstance().show(this, "两次输入的密码不一致");
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	class GetCaptcha extends AsyncTask<String, String, JSONObject> {

		protected JSONObject doInBackground(String... params) {
			// Keeps the number the code was sent to in the static field, so the success branch can
			// write that same number back into edPhone.
			phoneNumber = edPhone.getText().toString();
			return GetData.sendSMSVC(phoneNumber);
		}
		protected void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			if (result == null) {
				ClspAlert.getInstance().show(ResetPasswordActivity.this,
						"获取验证码失败，请检查你的网络");
			} else {
				if (AnalyzeJson.justCode(result)) {
					// Puts the requested number back into the field, so the later reset and login
					// use the number the code was sent to.
					edPhone.setText(phoneNumber);
					// 开始写验证码
					canGet = false;
					btnYan.setBackgroundResource(R.drawable.btn_gray);
					btnYan.setTextColor(Color.BLACK);
					ClspAlert.getInstance().show(ResetPasswordActivity.this,
							"验证码稍后将发送到您的手机");

					// Registers for incoming SMS while the code is pending; the countdown's end
					// removes it again.
					mySmsReceiver = new SMSReceiver(2);
					IntentFilter intentFilter = new IntentFilter(
							"android.provider.Telephony.SMS_RECEIVED");
					registerReceiver(mySmsReceiver, intentFilter);

					// Starts the 60-second wait before another code can be requested.
					showNumber = 60;
					showNumber();
				} else {
					ClspAlert.getInstance().show(ResetPasswordActivity.this,
							AnalyzeJson.justMessage(result));
				}
			}

		}

		protected void onCancelled() {

		}
	}

	/**
	 * 找回密码
	 */
	class ResetPwd extends AsyncTask<String, String, JSONObject> {
		protected JSONObject doInBackground(String... params) {
			return GetData.resetPassword(edPhone.getText().toString(), edPwd
					.getText().toString(), edYanzhengma.getText().toString());
		}

		protected void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			if (result == null) {
				ClspAlert.getInstance().show(ResetPasswordActivity.this,
						"找回密码失败,请检查你的网路");
			} else {
				if (AnalyzeJson.justCode(result)) {
					// Ends the shared countdown so no later instance resumes it after a successful
					// reset.
					showNumber = 0;
					CircleDialog.getInstance().showDialog(
							ResetPasswordActivity.this, "找回密码成功，正在登录，请稍候",
							false);
					new Login().execute();
				} else {
					ClspAlert.getInstance().show(ResetPasswordActivity.this,
							AnalyzeJson.justMessage(result));
				}
			}
		}
	}

	/***
	 * 登录
	 */
	class Login extends AsyncTask<String, String, JSONObject> {
		protected JSONObject doInBackground(String... params) {
			return GetData.login(edPhone.getText().toString(), edPwd.getText()
					.toString());
		}

		protected void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			if (result == null) {
				ClspAlert.getInstance()
						.show(ResetPasswordActivity.this, "网络错误");
			} else {
				if (AnalyzeJson.justCode(result)) {
					// Stores the id from the login response, opens MainActivity and finishes this
					// screen and LoginActivity.
					ApplicationHelper.setAgentId(AnalyzeJson.login(result));
					baseStart(MainActivity.class);
					finish();
					LoginActivity.getInstance().finish();

				} else {
					ClspAlert.getInstance().show(ResetPasswordActivity.this,
							AnalyzeJson.justMessage(result));
				}
			}
		}
	}
}
