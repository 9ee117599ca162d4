/*
 * Base receiver for apps that use this service. It holds a partial wake lock while dispatching.
 * ACTION_MESSAGE_RECEIVED broadcasts go to onMessage with their topic and payload extras, and
 * every other action goes to onGuard. The lock is released once the callback returns.
 */
package com.telvator.hca.mqtt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvator.util.WakeLock;

public abstract class MqttReceiver extends BroadcastReceiver {
	
	private static final String TAG = MqttReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		WakeLock wl = WakeLock.acquirePartial(context, TAG);

		switch ( intent.getAction() ) {
			case MqttService.ACTION_MESSAGE_RECEIVED:
				// get the topic and payload from the broadcast
				String topic = intent.getStringExtra(MqttService.EXTRA_MESSAGE_TOPIC);
				byte[] payload = intent.getByteArrayExtra(MqttService.EXTRA_MESSAGE_PAYLOAD);
				// get subsclasses to process the message
				onMessage(context, topic, payload);
				break;
			default:
				onGuard(context, intent);
				break;
		}
        
        wl.release();
	}
	
	protected abstract void onMessage(Context context, String topic, byte[] payload);
	
	protected abstract void onGuard(Context context, Intent intent);
}
