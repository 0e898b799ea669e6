/*
 * Collects the 起保日期, the 是否过户 choice with its 过户日期, and the 行驶区域. Each value is picked in a
 * ClspDateDialog or ClspListDialog and shown in a TextView, where the placeholder 请选择 means
 * nothing is chosen yet. The transfer-date row ghrq is shown when 是 is picked and hidden for 否.
 * Its visibility decides whether that date is required and saved. init restores these views from
 * the shared SafeSelfBean, and Next validates, writes to the bean and opens SafeRemarkActivity.
 */
package com.lanvavio.ccia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.ccia.bean.SafeSelfBean;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDateDialog;
import com.lanvavio.ccia.tools.ClspListDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.InsApplication;

import java.util.ArrayList;
import java.util.List;

public class SafeOtherActivity extends BaseSafeActivity {
	private TextView tv_qbrq;//起保日期
	private TextView tv_sfgh;//是否过户
	private RelativeLayout ghrq;
	private TextView tv_ghrq;//过户日期
	private TextView tv_xsqy;//行驶区域
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
        baseContentView(R.layout.activity_safe_other);
        findViews();
        init();
	}
	/*
	 * 绑定视图
	 */
	private void findViews(){
		ghrq= (RelativeLayout) findViewById(R.id.ghrq_l);
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the placeholder text counts as unset here; an empty string would pass these
				// checks.
				if(tv_qbrq.getText().toString().equals("请选择"))
					ClspAlert.getInstance().show(SafeOtherActivity.this, "请选择起保日期");
				else if(tv_sfgh.getText().toString().equals("请选择"))
					ClspAlert.getInstance().show(SafeOtherActivity.this, "请选择是否过户");
				else if(tv_xsqy.getText().toString().equals("请选择"))
					ClspAlert.getInstance().show(SafeOtherActivity.this, "请选择行驶区域");
				else {
					// The transfer date is required only while its row is visible. When the row is
					// hidden, the bean's transfer time is set to null, so a date picked earlier
					// under 是 is dropped.
					if(ghrq.getVisibility()==View.VISIBLE) {
						if(tv_ghrq.getText().toString().equals("请选择")) {
							ClspAlert.getInstance().show(SafeOtherActivity.this, "请选择过户日期");
							// Nothing has been written to the bean yet in this click, so returning
							// here leaves it unchanged.
							return;
						}
						ApplicationHelper.getSafeSelfBean().setTransferTime(tv_ghrq.getText().toString());
					}else ApplicationHelper.getSafeSelfBean().setTransferTime(null);
					ApplicationHelper.getSafeSelfBean().setStartingtime(tv_qbrq.getText().toString());
					// Stored as 1 for 是 and 0 otherwise; init maps these back to the text and row
					// visibility.
					if(tv_sfgh.getText().equals("是"))
						ApplicationHelper.getSafeSelfBean().setIsTransfer(1);
					else ApplicationHelper.getSafeSelfBean().setIsTransfer(0);
					ApplicationHelper.getSafeSelfBean().setDriverArea(tv_xsqy.getText().toString());
					baseStart(SafeRemarkActivity.class);
				}
			}
		});
		tv_qbrq= (TextView) findViewById(R.id.qbrq);
		tv_sfgh= (TextView) findViewById(R.id.sfgh);
		tv_xsqy= (TextView) findViewById(R.id.xsqy);
		tv_ghrq= (TextView) findViewById(R.id.ghrq);
		//起保日期选框
		findViewById(R.id.qbrq_l).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClspDateDialog.getInstance().showQbrq(SafeOtherActivity.this,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tv_qbrq.setText(ClspDateDialog.getInstance().getTime());
						ClspDateDialog.getInstance().dismiss();
					}
				});
			}
		});
		//是否过户选框
		findViewById(R.id.sfgh_l).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The options are rebuilt on each tap. The list is final so the item listener can
				// index it by position, with position 0 giving 是 and 1 giving 否.
				final List<String> list=new ArrayList<>();
				list.add("是");list.add("否");
				ClspListDialog.getInstance().show(SafeOtherActivity.this, list, new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						tv_sfgh.setText(list.get(position));
						ClspListDialog.getInstance().dismiss();
						// Showing or hiding the row here is what makes Next require a transfer
						// date or clear it.
						if(tv_sfgh.getText().toString().equals("是")) {
							ghrq.setVisibility(View.VISIBLE);
						} else {
							ghrq.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		//行驶区域选框
		findViewById(R.id.xsqy_l).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final List<String> list=new ArrayList<>();
				list.add("四川");list.add("中国境内（不含港澳台）");
				ClspListDialog.getInstance().show(SafeOtherActivity.this, list, new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						tv_xsqy.setText(list.get(position));
						ClspListDialog.getInstance().dismiss();
					}
				});
			}
		});
		//过户日期选框
		ghrq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClspDateDialog.getInstance().show(SafeOtherActivity.this,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tv_ghrq.setText(ClspDateDialog.getInstance().getTime());
						ClspDateDialog.getInstance().dismiss();
					}
				});
			}
		});
	}
	/**
	 * 初始化
	 */
	private void init(){
		SafeSelfBean safeSelfBean=ApplicationHelper.getSafeSelfBean();
		if(safeSelfBean.getStartingtime()!=null)
			tv_qbrq.setText(safeSelfBean.getStartingtime());
		// Only 0 and 1 change the views; any other value leaves the layout's initial text and row
		// visibility.
		switch(safeSelfBean.getIsTransfer()){
		case 0:tv_sfgh.setText("否");
				ghrq.setVisibility(View.GONE);
				// For 否 the transfer date text is reset to the placeholder.
				tv_ghrq.setText("请选择");break;
		case 1:tv_sfgh.setText("是");
				ghrq.setVisibility(View.VISIBLE);
				tv_ghrq.setText(safeSelfBean.getTransferTime());break;
		default:break;
		}
		if(safeSelfBean.getDriverArea()!=null)
			tv_xsqy.setText(safeSelfBean.getDriverArea());
	}
}
