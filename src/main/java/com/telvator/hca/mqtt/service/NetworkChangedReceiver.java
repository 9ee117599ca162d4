/*
 * Reconnects the MQTT service when a connectivity broadcast reports the network up, and
 * disconnects it when the broadcast reports no connectivity, holding a partial wake lock while it
 * decides.
 */
package com.telvator.hca.mqtt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvator.util.WakeLock;

/**
 * 网络状态接收
 *
 */
class NetworkChangedReceiver extends BroadcastReceiver {
	private static final String TAG = NetworkChangedReceiver.class.getName();
	private MqttService service;

	public NetworkChangedReceiver(MqttService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WakeLock wl = WakeLock.acquirePartial(context, TAG);
		// A missing extra counts as online, so a reconnect is attempted.
		boolean offline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (!offline) {
			service.reconnect();
		} else {
			service.disconnect();
		}
		wl.release();
	}
}
