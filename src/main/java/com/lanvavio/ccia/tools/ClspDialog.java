package com.lanvavio.ccia.tools;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.R;

/**
 * Question with "确定" (runs the caller's listener) and "取消" (closes, unless setCancelOnClick
 * gave it another listener after show).
 */
public class ClspDialog extends BaseDialog {
	private static ClspDialog instance;
	private View btnCancel;

	public static ClspDialog getInstance() {
		if (instance == null)
			instance = new ClspDialog();
		return instance;
	}

	public void show(Context context, String message, View.OnClickListener ok) {
		View view = open(context, R.layout.dialog_message, false);
		((TextView) view.findViewById(R.id.dialog_message)).setText(message);
		view.findViewById(R.id.btn_ok).setOnClickListener(ok);
		btnCancel = view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Replaces what "取消" does in the dialog shown last.
	 */
	public void setCancelOnClick(View.OnClickListener listener) {
		btnCancel.setOnClickListener(listener);
	}
}
