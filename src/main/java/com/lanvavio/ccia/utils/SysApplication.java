package com.lanvavio.ccia.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every screen of the app (BaseActivity and BaseActivity2 add themselves) so they can be
 * closed together.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> list = new ArrayList<Activity>();

	private SysApplication() {
	}

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		list.add(activity);
	}

	/** Leaves the app: closes every screen and ends the process. */
	public void exit() {
		exitNotFirst();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Signing out: closes every screen kept so far. The login screen the caller has just started
	 * is created later, so it is not among them and stays.
	 */
	public void exitNotFirst() {
		for (Activity activity : list) {
			activity.finish();
		}
		list.clear();
	}
}
