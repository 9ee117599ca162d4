/*
 * Checks whether a service class is running by scanning the system's list of running services for
 * a matching class name.
 */
package com.telvator.util;

import android.app.ActivityManager;
import android.content.Context;

public class Device {

	/**
	 * True when a service of this class is running in this app.
	 */
	public static boolean isRunningService(Context context, Class<?> service) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE sets no practical limit on how many entries come back.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
