package com.lanvavio.ccia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavio.ccia.utils.ColorHelper;

/**
 * Round button filled with one colour and ringed with its much lighter tone, so that it shows on a
 * header of the same colour; MainActivity sets it from the commission percent.
 */
public class LightingCircleButton extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LightingCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		setColor(136, 136, 136); // grey until MainActivity sets the colour
	}

	public void setColor(int r, int g, int b) {
		paint.setColor(Color.rgb(r, g, b));
		ring.setColor(ColorHelper.getMuchLightingColor(r, g, b));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = (Math.min(getWidth(), getHeight()) - ring.getStrokeWidth()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ring);
	}
}
