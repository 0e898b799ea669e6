/*
 * Sets up process-wide state when the application starts. It stores itself and its context in
 * static fields, sets up the shared image loader with a default configuration and creates one
 * Volley request queue. addRequest and removeRequest use that static queue, so they can only be
 * called after onCreate has run.
 */
package com.lanvavio.ccia;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.frontia.FrontiaApplication;
import com.lanvavio.ccia.utils.mLoad;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends FrontiaApplication {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		mLoad.getInstance().imageLoader
				.init(ImageLoaderConfiguration.createDefault(this));
		requestQueue = Volley.newRequestQueue(context);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	private static Context context;

	public static Context getContext() {
		return context;
	}

	private static RequestQueue requestQueue;

	public static void addRequest(Request<String> request) {
		// The first attempt times out after 500000 ms. With one retry and a backoff multiplier of
		// 1.0, Volley doubles that timeout to 1000000 ms for the retry.
		request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0F));
		requestQueue.add(request);
	}

	public static void removeRequest(String tag) {
		// Cancels every request in the queue whose tag equals the given tag.
		requestQueue.cancelAll(tag);
	}

	public static void startRequest() {

	}
}
