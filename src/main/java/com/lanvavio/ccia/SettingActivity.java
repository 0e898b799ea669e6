/*
 * Settings screen: two toggles store the voice and shake preferences through ApplicationHelper,
 * and the rows open the account safety and about screens, check for updates or open the exit
 * dialog. Two background tasks send the version code to GetData.refresh. Red runs once when the
 * screen opens and only shows or hides the red marker, while Refresh runs on demand and shows the
 * update dialog. Both check isRun, which onDestroy clears, so neither touches views or dialogs
 * after the screen is gone.
 */
package com.lanvavio.ccia;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspRefresh;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.SysApplication;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	ToggleButton tbVoice,tbZhendong;
	ImageView red;
	/**
	 * Cleared in onDestroy; both task callbacks check it before touching any view.
	 */
	private boolean isRun = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_setting, getString(R.string.title_activity_setting), true);
		findViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
	}

	private void findViews() {
		red = (ImageView) findViewById(R.id.red);
		findViewById(R.id.setting_safe).setOnClickListener(this);
		findViewById(R.id.setting_refresh).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_exit).setOnClickListener(this);
		tbVoice = (ToggleButton) findViewById(R.id.setting_voice);
		tbZhendong = (ToggleButton) findViewById(R.id.setting_zhendong);
		
		// The toggles take their stored values before the listeners are attached, so this initial
		// state is not passed to setVoice or setShake.
		if(ApplicationHelper.getVoice()){
			tbVoice.toggleOn();
		}else{
			tbVoice.toggleOff();
		}
		
		if(ApplicationHelper.getShake()){
			tbZhendong.toggleOn();
		}else{
			tbZhendong.toggleOff();
		}
		
		tbVoice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				ApplicationHelper.setVoice(on);
			}
		});
		
		tbZhendong.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				ApplicationHelper.setShake(on);
			}
		});
		new Red().execute();
	}

	public void exitApplication() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		final android.app.AlertDialog dlg = builder.create();
		// The custom layout is set on the window after show(), because the dialog builds its own
		// content when first shown and would replace layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.layout_exit_application);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApplication.getInstance().exit();
			}
		});
		Button btn_sign_out = (Button) window.findViewById(R.id.btn_sign_out);
		btn_sign_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ApplicationHelper.clearUserInfo();
				baseStart(LoginActivity.class);
				SysApplication.getInstance().exitNotFirst();
				dlg.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_safe:
			baseStart(AcountSafeActivity.class);
			break;
		case R.id.setting_refresh:
			CircleDialog.getInstance().showDialog(this, "正在检查更新", true);
			new Refresh().execute();
			break;
		case R.id.setting_about:
			baseStart(AboutActivity.class);
			break;
		case R.id.setting_exit:
			exitApplication();
			break;
		}
	}
	
	/**
	 * Set for each reply from its compel field; when true, the update dialog is shown in forced
	 * mode and stays open when its button is pressed.
	 */
	boolean must = false;
	
	class Red extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... arg0) {
			return GetData.refresh(getString(R.string.versionCode));
		}

		@Override
		public void onPostExecute(JSONObject result) {
			if(isRun){
				CircleDialog.getInstance().dismiss();
				// The marker is shown only when the reply passes justCode and carries a data
				// object; a null reply leaves the marker as the layout set it.
				if(result != null && AnalyzeJson.justCode(result)){
					JSONObject data = result.optJSONObject("data");
					if(data == null){
						red.setVisibility(View.GONE);
					}else{
						red.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	class Refresh extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... arg0) {
			return GetData.refresh(getString(R.string.versionCode));
		}

		@Override
		public void onPostExecute(JSONObject result) {
			if(isRun){
				CircleDialog.getInstance().dismiss();
				if(result != null){
					if (AnalyzeJson.justCode(result)) {
						final JSONObject jb = result.optJSONObject("data");
						if (jb != null) {
							// Numbers each log entry on its own line, so a log of two entries a
							// and b becomes 1、a, newline, 2、b, newline.
							StringBuilder sb = new StringBuilder();
							JSONArray array = jb.optJSONArray("log");
							for (int i = 0; i < array.length(); i++) {
								sb.append((i + 1) + "、"
										+ array.optString(i) + "\n");
							}
							if(jb.optInt("compel") == 1){
								must = true;
							}else{
								must = false;
							}
							ClspRefresh.getInstance().show(SettingActivity.this,jb.optString("version"),
									sb.toString(), new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											if(!must){
												ClspRefresh.getInstance().dismiss();
											}
											// The download starts on every press, whether or not
											// the dialog was dismissed.
											ApplicationHelper.download(jb.optString("downloadURL"), SettingActivity.this);
										}
									}, must);
							// Returning here skips the up-to-date alert below.
							return;
						}
					}
					// Shown when justCode fails or the reply holds no newer version. A null reply
					// shows nothing.
					ClspAlert.getInstance().show(SettingActivity.this,"当前已是最新版本");
				}
			}
		}
	}

}
