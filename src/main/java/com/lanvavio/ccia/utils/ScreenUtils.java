package com.lanvavio.ccia.utils;

import android.content.Context;

public class ScreenUtils {
	/** Width of the screen in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
