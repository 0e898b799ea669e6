/*
 * Shows a message with a single closing button through one shared instance.
 */
package com.lanvavio.ccia.tools;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvavio.ccia.R;

/**
 * Message with one button "确定" that closes it. Callers may re-bind btn_cancel after show.
 */
public class ClspAlert extends BaseDialog {
	private static ClspAlert instance;
	public Button btn_cancel;

	public static ClspAlert getInstance() {
		if (instance == null)
			instance = new ClspAlert();
		return instance;
	}

	public void show(Context context, String message) {
		View view = open(context, R.layout.dialog_message, true);
		((TextView) view.findViewById(R.id.dialog_message)).setText(message);
		// The shared dialog_message layout has two buttons. Hiding btn_ok leaves btn_cancel as the
		// only one, relabelled 确定.
		view.findViewById(R.id.btn_ok).setVisibility(View.GONE);
		// btn_cancel is replaced on every show, so a caller's listener has to be set after show
		// and lasts only for that dialog.
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setText("确定");
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
