package com.lanvavio.ccia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button filled with one colour; MainActivity sets it from the commission percent.
 */
public class LightingCircleButton extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LightingCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	public void setColor(int r, int g, int b) {
		paint.setColor(Color.rgb(r, g, b));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
