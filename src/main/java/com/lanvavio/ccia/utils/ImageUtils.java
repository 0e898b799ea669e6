package com.lanvavio.ccia.utils;

import android.graphics.Bitmap;

public class ImageUtils {
	/** Longest side of a photo sent to the server. */
	private static final int MAX_SIDE = 800;

	/** Shrinks a photo so its longest side is at most 800 px; a smaller one is returned as it is. */
	public static Bitmap comp(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int side = Math.max(w, h);
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w * MAX_SIDE / side, h * MAX_SIDE / side, true);
	}
}
