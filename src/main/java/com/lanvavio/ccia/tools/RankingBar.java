package com.lanvavio.ccia.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavio.ccia.R;

/**
 * Horizontal bar whose length is money against the top earner's money (the full width).
 */
public class RankingBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Drawn part of the width, 0..1.
	 */
	private float percent;

	public RankingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.app_color));
	}

	/**
	 * Sets the bar colour from a colour resource.
	 */
	public void setColor(int colorRes) {
		paint.setColor(getResources().getColor(colorRes));
		invalidate();
	}

	/**
	 * Grows the bar from nothing to money / max.
	 */
	public void initWithAnimation(float money, float max) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, toPercent(money, max));
		animator.setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				percent = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void initWithoutAnimation(float money, int max) {
		percent = toPercent(money, max);
		invalidate();
	}

	private static float toPercent(float money, float max) {
		return max > 0 ? money / max : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * percent, getHeight(), paint);
	}
}
