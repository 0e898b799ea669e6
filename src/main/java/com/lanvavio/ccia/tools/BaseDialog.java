package com.lanvavio.ccia.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Holds the one dialog of a singleton. Showing again closes the dialog shown before.
 */
abstract class BaseDialog {
	protected Dialog dialog;

	/**
	 * Shows a new dialog made of the layout and returns its view.
	 */
	protected View open(Context context, int layout, boolean cancelable) {
		dismiss();
		View view = LayoutInflater.from(context).inflate(layout, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout has the screen's light theme (dark text); the platform's dialog panel is dark.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		dialog.show();
		return view;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
