/*
 * Holds a single shared list of live activities, locked by every method, which screens join and
 * leave and which finishAll closes in one pass.
 */
package com.telvator.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities, so that the app can finish them all at once.
 */
public class ActivityManager {

	private static final ActivityManager sInstance = new ActivityManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return sInstance;
	}

	public synchronized void add(Activity activity) {
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void finishAll() {
		// Loops over a copy, so a remove that reaches the list while screens are finishing cannot
		// disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
