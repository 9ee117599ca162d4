/*
 * Serves as the Paho callback for every client that MqttConnection creates. A lost connection
 * starts MqttReconnectStrategy, but only when the network is available. Each arriving message is
 * rebroadcast as ACTION_MESSAGE_RECEIVED, with the app-id prefix stripped from its topic. This
 * happens under a partial wake lock released after the broadcast is sent, and delivery completions
 * are ignored.
 */
package com.telvator.hca.mqtt.service;

import android.content.Intent;
import android.util.Log;

import com.telvator.util.Network;
import com.telvator.util.WakeLock;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class MqttConnectionListener implements MqttCallback {
	
	private static final String TAG = MqttConnectionListener.class.getName();
	
	private MqttService service;
	
	
	
	public MqttConnectionListener(MqttService service) {
		super();
		this.service = service;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#connectionLost(java.lang.Throwable)
	 */
	@Override
	public void connectionLost(Throwable cause) {
		Log.d(TAG, "断开连接");

		if(Network.isAvailable(service)) {
			service.getReconnectStrategy().start();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#messageArrived(java.lang.String, org.eclipse.paho.client.mqttv3.MqttMessage)
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		
		// service.broadcast swallows send errors, so the release below is reached once it returns.
		WakeLock wl = WakeLock.acquirePartial(service);
		
        Intent broadcastIntent = new Intent(MqttService.ACTION_MESSAGE_RECEIVED);
        broadcastIntent.putExtra(MqttService.EXTRA_MESSAGE_TOPIC, getTopic(topic));
        broadcastIntent.putExtra(MqttService.EXTRA_MESSAGE_PAYLOAD, message.getPayload());

        service.broadcast(broadcastIntent);
        
        wl.release();
	}
	
	
	private String getTopic(String topic) {
		
		String prefix = service.getAppId() + MqttService.CONNECTORS;
		
		// With app id a1, the topic a1_news becomes news, while a topic without that prefix passes
		// through unchanged.
		return topic.startsWith(prefix) ? topic.substring(prefix.length()) : topic; 
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken)
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
