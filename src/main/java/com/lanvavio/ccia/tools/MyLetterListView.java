/*
 * Draws 27 equal letter slots and turns touch positions into slot letters for a listener. Each
 * slot is reported once while the finger stays in it, and a final end is reported on release.
 */
package com.lanvavio.ccia.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Index column "#" (hot banks), A..Z. Touching or sliding over it reports the letter under the
 * finger; lifting reports the end.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	/**
	 * Slot last reported, or -1 between gestures, so the first touch of a gesture always reports.
	 */
	private int chosen = -1;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, float x, float y);

		void onTouchingLetterEnd();
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal slot. The baseline is the slot centre minus half of ascent
		// plus descent, which centres the glyph vertically.
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++)
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h / 2
					- (paint.ascent() + paint.descent()) / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (listener != null)
				listener.onTouchingLetterEnd();
			return true;
		}
		// Example: height 540 and y 95 give 95/540*27 = 4.75, truncated to 4, which is "D". A y
		// slightly above the top truncates to 0 and still gives "#".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index != chosen && index >= 0 && index < LETTERS.length) {
			chosen = index;
			if (listener != null)
				listener.onTouchingLetterChanged(LETTERS[index], event.getX(),
						event.getY());
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
