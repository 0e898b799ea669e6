/*
 * Shows the safety screen on the BaseActivity2 shell. The left button closes it, and the right
 * button, labelled after baseInit, dials the service phone number from resources.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;

import com.lanvavio.ccia.utils.ApplicationHelper;

/**
 * 返回键 联系客服
 *
 */
public class BaseSafeActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_base_safe, getString(R.string.title_activity_safe_self), baseFinish, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationHelper.callPhone(BaseSafeActivity.this, getString(R.string.service_phone));
			}
		});
		baseBtnRight().setText("电话车险");
	}
}
