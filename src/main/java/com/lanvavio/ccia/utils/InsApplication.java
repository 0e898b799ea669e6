package com.lanvavio.ccia.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of the quote flow so that its end closes all of them at once.
 */
public class InsApplication {
	private static InsApplication instance;
	private List<Activity> list = new ArrayList<Activity>();

	private InsApplication() {
	}

	public static InsApplication getInstance() {
		if (instance == null) {
			instance = new InsApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		list.add(activity);
	}

	/** Closes every quote step kept so far. */
	public void exit() {
		for (Activity activity : list) {
			activity.finish();
		}
		list.clear();
	}
}
