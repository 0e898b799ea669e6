/*
 * Signs an agent in with a phone number and password. The login button checks both fields and runs
 * the Login task. On success the task stores the returned agent id through ApplicationHelper and
 * moves on to MainActivity. The other two links open registration and password reset, and Back
 * sends the app to the background instead of leaving this screen.
 */
package com.lanvavio.ccia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.utils.ApplicationHelper;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	public Button btn_login;
	public TextView btn_register;
	public TextView btn_login_error;
	public EditText ed_phone;
	public EditText ed_password;
	/**
	 * Set in onCreate and handed out through getInstance to other code.
	 */
	private static LoginActivity instance;

	public static LoginActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_login, getString(R.string.title_activity_login));
		instance = this;
		findViews();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	public void findViews()
	{
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_login_error = (TextView) findViewById(R.id.login_error);

		ed_phone = (EditText) findViewById(R.id.login_phone);
		ed_password = (EditText) findViewById(R.id.login_password);

		btn_login.setOnClickListener(this);
		btn_login_error.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	public void login()
	{
		// The request is sent only when the phone passes ApplicationHelper.isPhoneNum and the
		// password is not empty. Otherwise a single alert covers both fields.
		if (ApplicationHelper.isPhoneNum(ed_phone.getText().toString())
				&& ed_password.getText().toString().length() != 0)
		{
			CircleDialog.getInstance().showDialog(this, "正在登录，请稍候...", false);
			new Login().execute();
		} else
		{
			ClspAlert.getInstance().show(this, "请检查您的手机号和密码");
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register:
			baseStart(RegisterActivity.class);
			break;
		case R.id.login_error:
			baseStart(ResetPasswordActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back moves the whole task to the background rather than closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			moveTaskToBack(true);
		}
		// Returns true for every key code, so this screen consumes all key presses, not only Back.
		return true;
	}

	class Login extends AsyncTask<String, String, JSONObject>
	{
		@Override
		protected JSONObject doInBackground(String... arg0)
		{
			// Reads both fields at the moment the task runs.
			return GetData.login(ed_phone.getText().toString(), ed_password
					.getText().toString());
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(final JSONObject result)
		{
			CircleDialog.getInstance().dismiss();
			if (result == null)
			{
				// A null result is reported as a network error. A response without the success
				// code shows the server's message instead.
				ClspAlert.getInstance().show(LoginActivity.this, "网络错误");
			} else if (AnalyzeJson.justCode(result))
			{
				Log.e("login", AnalyzeJson.login(result));
				// The agent id parsed from the response is stored before MainActivity starts, and
				// this screen then finishes so it is not left underneath.
				ApplicationHelper.setAgentId(AnalyzeJson.login(result));
				baseStart(MainActivity.class);
				finish();
			} else
			{
				ClspAlert.getInstance().show(LoginActivity.this,
						AnalyzeJson.justMessage(result));
			}
		}
	}
}
