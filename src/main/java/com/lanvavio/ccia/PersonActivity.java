/*
 * A menu of four rows, each opening one personal screen through baseStart, with this activity as
 * the one shared click listener.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;

/**
 * 我的
 * 
 * Rows that open the personal screens.
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_person, getString(R.string.title_activity_person), true);
		findViewById(R.id.person_info).setOnClickListener(this);
		findViewById(R.id.person_card).setOnClickListener(this);
		findViewById(R.id.person_certification).setOnClickListener(this);
		findViewById(R.id.person_brokerage).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the four cases match the rows registered in
		// onCreate, and any other id does nothing.
		switch (v.getId()) {
		case R.id.person_info:
			baseStart(PersonInfoActivity.class);
			break;
		case R.id.person_card:
			baseStart(PersonCardActivity.class);
			break;
		case R.id.person_certification:
			baseStart(PersonCertificationActivity.class);
			break;
		case R.id.person_brokerage:
			baseStart(BrokerageActivity.class);
			break;
		default:
			break;
		}
	}
}
