/*
 * Provides the same screen shell as BaseActivity, but built on activity_base2, where the right
 * title-bar control is a text Button that subclasses can label. onCreate sets the shell, registers
 * with SysApplication and fixes portrait. A subclass then calls a baseInit overload, which binds
 * the shell views, configures the title and buttons, and fills the content area. Unlike
 * BaseActivity, it offers no getter for the content container.
 */
package com.lanvavio.ccia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.ccia.utils.SysApplication;

/**
 * 有自定义右键功能
 * 
 *
 */
public class BaseActivity2 extends Activity {

	private LinearLayout layoutContent;
	private TextView tvTitle;
	private ImageButton btnLeft;
	/**
	 * A Button rather than an ImageButton, so callers set its text through baseBtnRight().
	 */
	private Button btnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base2);
		SysApplication.getInstance().addActivity(this); // 保存APP内所有Activity
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定为竖屏显示
	}

	/**
	 * 仅改变内容layout
	 * 
	 * @param layoutID
	 */
	public void baseInit(int layoutID) {
		baseFindViews();
		findViewById(R.id.layout_title).setVisibility(View.GONE);
		baseContentView(layoutID);
	}

	/**
	 * 标题Text和内容layout都改
	 * 
	 * @param layoutID
	 *            内容layout
	 * @param title
	 *            Text
	 */
	public void baseInit(int layoutID, String title) {
		baseFindViews();
		btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		tvTitle.setText(title);
		baseContentView(layoutID);
	}

	/**
	 * 标题Text和内容layout都改，返回按钮可选
	 * 
	 * @param layoutID
	 *            内容layout
	 * @param title
	 *            Text
	 * @param isReturn
	 *            返回
	 */
	public void baseInit(int layoutID, String title, boolean isReturn) {
		baseFindViews();
		btnRight.setVisibility(View.GONE);
		tvTitle.setText(title);
		// Without isReturn, the left button remains shown but has no click action set here.
		if (isReturn) {
			btnLeft.setOnClickListener(baseFinish);
		}
		baseContentView(layoutID);
	}

	/**
	 * 标题Text和内容layout都改，并且由OnClickListener确定是否返回
	 * 
	 * @param layoutID
	 *            内容layout
	 * @param title
	 *            Text
	 * @param left
	 *            返回按钮的响应地方
	 */
	public void baseInit(int layoutID, String title, View.OnClickListener left) {
		baseFindViews();
		btnRight.setVisibility(View.GONE);
		tvTitle.setText(title);
		btnLeft.setOnClickListener(left);
		baseContentView(layoutID);
	}

	/**
	 * 标题Text和内容layout都改,所有按钮可选择地方
	 * 
	 * @param layoutID
	 *            内容layout
	 * @param title
	 *            Text
	 * @param left
	 *            返回按钮的响应地方
	 * @param right
	 *            功能按钮的响应地方
	 */
	public void baseInit(int layoutID, String title, View.OnClickListener left, View.OnClickListener right) {
		// The only overload that hides neither button. Callers label the right one afterwards, as
		// BaseSafeActivity and BrokerageActivity do.
		baseFindViews();
		tvTitle.setText(title);
		btnLeft.setOnClickListener(left);
		btnRight.setOnClickListener(right);
		baseContentView(layoutID);
	}

	/**
	 * 点击返回的事件
	 */
	public View.OnClickListener baseFinish = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 赋予base中的变量
	 */
	public void baseFindViews() {
		// Runs after onCreate's setContentView. Until a baseInit call, the getters return null.
		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.text_title);
	}

	/**
	 * 改变内容
	 * 
	 * @param layoutID
	 */
	public void baseContentView(int layoutID) {
		// Removing existing children lets a repeat call swap the content rather than add to it.
		layoutContent.removeAllViews();
		// With a null parent, the inflated root's layout size is dropped, and the MATCH_PARENT
		// params make it fill the content area instead.
		View v = LayoutInflater.from(this).inflate(layoutID, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutContent.addView(v, params);
	}

	/**
	 * startActivity 快捷方式
	 * 
	 * @param c
	 *            类名 .class
	 * @param bundle
	 */
	public void baseStart(Class c, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, c);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void baseStart(Class c) {
		Intent intent = new Intent();
		intent.setClass(this, c);
		startActivity(intent);
	}

	public TextView baseTitle() {
		return tvTitle;
	}

	public ImageButton baseBtnLeft() {
		return btnLeft;
	}

	public Button baseBtnRight() {
		return btnRight;
	}
}
