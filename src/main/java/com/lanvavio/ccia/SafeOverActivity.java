/*
 * Final screen of the flow. Next opens OrderActivity. The top-left button and the back key both
 * call InsApplication.exit and set the shared SafeSelfBean to null, discarding the data entered in
 * earlier steps.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;

public class SafeOverActivity extends BaseSafeActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
        baseContentView(R.layout.activity_safe_over);
        baseBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InsApplication.getInstance().exit();
				ApplicationHelper.setSafeSelfBean(null);
			}
		});
        findViews();
	}
	/*
	 * 绑定视图
	 */
	private void findViews(){
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				baseStart(OrderActivity.class);
			}
		});
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK) {
        	InsApplication.getInstance().exit();
			ApplicationHelper.setSafeSelfBean(null);
        }
        // Returns true for every key, so each key press is consumed here and the default back
        // handling never runs.
        return true;
    }
}
