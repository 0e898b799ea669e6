/*
 * Builds the driver form in a shared dialog and keeps its fields public, so the caller's 确定
 * listener can read them and check isOver. Tapping the date or class field opens ClspDateDialog or
 * ClspListDialog, each its own singleton, and the choice is written back into the form. The edit
 * variant opens the empty form first and then fills it.
 */
package com.lanvavio.ccia.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.ccia.R;

import java.util.Arrays;
import java.util.List;

/**
 * Driver form: name, licence number, licence date (picked with ClspDateDialog) and licence class
 * (picked with ClspListDialog). "确定" runs the caller's listener, which reads the public fields.
 */
public class ClspDriver extends BaseDialog {
	private static ClspDriver instance;
	/**
	 * These are the licence classes offered in the picker. A tapped position indexes this same
	 * list, so the picker and the lookup stay in step.
	 */
	private static final List<String> TYPES = Arrays.asList("A1", "A2", "A3",
			"B1", "B2", "C1", "C2");
	/**
	 * These views are re-bound on every show, so they refer only to the most recent form.
	 */
	public EditText ed_jsry;// 驾驶人姓名
	public EditText ed_jszh;// 驾驶证号
	public TextView tv_lzrq;// 领证日期
	public TextView tv_jzlx;// 准驾车型
	public Button btn_cancel;

	public static ClspDriver getInstance() {
		if (instance == null)
			instance = new ClspDriver();
		return instance;
	}

	/**
	 * Empty form for a new driver.
	 */
	public void show(final Context context, View.OnClickListener ok) {
		View view = open(context, R.layout.dialog_driver, true);
		ed_jsry = (EditText) view.findViewById(R.id.ed_jsry);
		ed_jszh = (EditText) view.findViewById(R.id.ed_jszh);
		tv_lzrq = (TextView) view.findViewById(R.id.tv_lzrq);
		tv_jzlx = (TextView) view.findViewById(R.id.tv_jzlx);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		view.findViewById(R.id.btn_ok).setOnClickListener(ok);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_lzrq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The date is written only on 确定 of the date dialog. Closing the dialog any other
				// way leaves the field as it was.
				ClspDateDialog.getInstance().show(context, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_lzrq.setText(ClspDateDialog.getInstance().getTime());
						ClspDateDialog.getInstance().dismiss();
					}
				});
			}
		});
		tv_jzlx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClspListDialog.getInstance().show(context, TYPES,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// position is the tapped row, e.g. 4 gives B2.
								tv_jzlx.setText(TYPES.get(position));
								ClspListDialog.getInstance().dismiss();
							}
						});
			}
		});
	}

	/**
	 * The form filled with a driver's values, for editing.
	 */
	public void show(Context context, String jsry, String jszh, String lzrq,
			String jzlx, View.OnClickListener ok) {
		// The plain show creates the views, so filling has to come after it.
		show(context, ok);
		ed_jsry.setText(jsry);
		ed_jszh.setText(jszh);
		tv_lzrq.setText(lzrq);
		tv_jzlx.setText(jzlx);
	}

	/**
	 * True when all four fields are filled.
	 */
	public boolean isOver() {
		// Only emptiness is checked: a single space counts as filled, and the date and class
		// fields count as soon as any text is set.
		return !TextUtils.isEmpty(ed_jsry.getText())
				&& !TextUtils.isEmpty(ed_jszh.getText())
				&& !TextUtils.isEmpty(tv_lzrq.getText())
				&& !TextUtils.isEmpty(tv_jzlx.getText());
	}
}
