package com.lanvavio.ccia.utils;

import android.graphics.Color;

/**
 * Colours of the commission circle on the main screen.
 */
public class ColorHelper {
	/** Red at 0, through yellow at 0.5, to green at 1; values outside 0..1 are clamped. */
	public static int[] getColorsByPercent(float percent) {
		float p = Math.max(0, Math.min(1, percent));
		if (p < 0.5f) {
			return new int[] { 230, (int) (200 * p * 2), 60 };
		}
		return new int[] { (int) (230 * (1 - p) * 2), 200, 60 };
	}

	/** The colour mixed three quarters of the way to white. */
	public static int getMuchLightingColor(int r, int g, int b) {
		return Color.rgb(r + (255 - r) * 3 / 4, g + (255 - g) * 3 / 4, b + (255 - b) * 3 / 4);
	}
}
