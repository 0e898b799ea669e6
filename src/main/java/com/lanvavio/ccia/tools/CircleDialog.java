/*
 * Shows a progress dialog with a message through one shared instance. Because it builds on
 * BaseDialog, a new showDialog closes the previous dialog, and dismiss closes the current one.
 */
package com.lanvavio.ccia.tools;

import android.content.Context;
import android.widget.TextView;

import com.lanvavio.ccia.R;

/**
 * Progress dialog with a message, shown while a request runs.
 */
public class CircleDialog extends BaseDialog {
	private static CircleDialog instance;

	public static CircleDialog getInstance() {
		if (instance == null)
			instance = new CircleDialog();
		return instance;
	}

	public void showDialog(Context context, String message, boolean cancelable) {
		((TextView) open(context, R.layout.dialog_circle, cancelable)
				.findViewById(R.id.dialog_message)).setText(message);
	}
}
