/*
 * Shows the given text briefly as a short toast.
 */
package com.lanvavio.ccia.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
