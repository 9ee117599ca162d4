/*
 * Watches the system background-data setting and turns it into calls on MqttService. Each
 * broadcast is compared with the last value seen, which the constructor seeds from the current
 * setting. A reconnect is requested only on a change from off to on, while every broadcast that
 * reports off triggers a disconnect.
 */
package com.telvator.hca.mqtt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class BackgroundDataPreferenceReceiver extends BroadcastReceiver {
	private volatile boolean backgroundDataEnabled = true;
	private MqttService service;

	public BackgroundDataPreferenceReceiver(MqttService service) {
		super();
		this.service = service;
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		backgroundDataEnabled = cm.getBackgroundDataSetting();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getBackgroundDataSetting()) {
			if (!backgroundDataEnabled) {
				backgroundDataEnabled = true;
				System.out.println("要求重连");
				service.reconnect();
			}
		} else {
			backgroundDataEnabled = false;
			System.out.println("断开连接");
			service.disconnect();
		}
	}

}
