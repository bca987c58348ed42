/*
 * Keeps one process-wide list of open activities in the order they were added. BaseActivity adds
 * itself in onCreate and removes itself in onDestroy. Callers can then finish one class of screen,
 * all screens, or all but the newest.
 */
package com.melsanor.lib.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中打开的界面栈
 */
public class AppManager {

	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/*关闭某一类界面*/
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because the loop removes entries from activities.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/*只留下最后打开的界面*/
	public void finishALLExceptLastActivity() {
		while (activities.size() > 1) {
			// Index 0 is the oldest entry, so the activity added last is the one kept.
			activities.remove(0).finish();
		}
	}
}
