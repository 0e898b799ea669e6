package com.lanvavio.ccia.tools;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvavio.ccia.R;

/**
 * New version notice. "立即更新" runs the caller's listener; "以后再说" closes it and is absent
 * when the update is a must, which also makes the dialog not cancelable.
 */
public class ClspRefresh extends BaseDialog {
	private static ClspRefresh instance;

	public static ClspRefresh getInstance() {
		if (instance == null)
			instance = new ClspRefresh();
		return instance;
	}

	public void show(Context context, String version, String log,
			View.OnClickListener update, boolean must) {
		View view = open(context, R.layout.dialog_message, !must);
		((TextView) view.findViewById(R.id.dialog_title)).setText("发现新版本 " + version);
		((TextView) view.findViewById(R.id.dialog_message)).setText(log);
		Button ok = (Button) view.findViewById(R.id.btn_ok);
		ok.setText("立即更新");
		ok.setOnClickListener(update);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		cancel.setText("以后再说");
		cancel.setVisibility(must ? View.GONE : View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
