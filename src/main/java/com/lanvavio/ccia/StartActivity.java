/*
 * Splash screen: on the first launch it turns shake and voice on and marks the app as opened.
 * After 1500 ms it starts MainActivity if a user is logged in, otherwise LoginActivity.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.os.Handler;

import com.lanvavio.ccia.utils.ApplicationHelper;

public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_start);
		init();
	}

	private void init() {
		if(ApplicationHelper.isFirstOpen()){
			ApplicationHelper.setShake(true);
			ApplicationHelper.setVoice(true);
			ApplicationHelper.setOpened();
		}
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (ApplicationHelper.isLogined()) {
					baseStart(MainActivity.class);
				} else {
					baseStart(LoginActivity.class);
				}
			}
		}, 1500);

	}
}
