package com.lanvavio.ccia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one picture whole, without a title bar. A tap closes it.
 */
public class BigImageActivity extends BaseActivity {
	/**
	 * The picture is handed over through this field, so it must be set before the screen starts.
	 */
	public static Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_big_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageDrawable(drawable);
		image.setOnClickListener(baseFinish);
	}
}
