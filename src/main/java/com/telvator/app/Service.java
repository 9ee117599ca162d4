/*
 * Gives subclass services compat wrappers around startForeground and stopForeground; stopping
 * passes true, which also removes the foreground notification.
 */
package com.telvator.app;

import android.app.Notification;

/**
 * A service that can run in the foreground.
 */
public abstract class Service extends android.app.Service {

	protected void startForegroundCompat(int id, Notification notification) {
		startForeground(id, notification);
	}

	protected void stopForegroundCompat(int id) {
		stopForeground(true);
	}
}
