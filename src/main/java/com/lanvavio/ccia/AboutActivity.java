/*
 * Shows the about screen: the shared title-bar shell with the about layout and a working back
 * button.
 */
package com.lanvavio.ccia;

import android.os.Bundle;

/**
 * 关于页面
 *
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_about,getString(R.string.title_activity_about),true);
		
	}
}
