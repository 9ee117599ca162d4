package com.telvator.hca.mqtt.service;

import android.os.RemoteException;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * An implementation of the IMqttService interface for talking to instances of
 * MqttService from within an activity.
 * 
 * @see IMqttService
 */
class MqttServiceBinder extends IMqttService.Stub {

	/**
	 * Every call below is forwarded to this service instance; the binder keeps no state of its
	 * own.
	 */
	private MqttService service;

	public MqttServiceBinder(MqttService service) {
		this.service = service;
	}

	/**
	 * @see IMqttService#isConnected()
	 */
	@Override
	public boolean isConnected() throws RemoteException {
		return service.isConnected();
	}

	/**
	 * @see IMqttService#subscribe(String[])
	 */
	@Override
	public void subscribe(String[] topics) throws RemoteException {
		try {
			service.subscribe(topics);
		} catch (MqttException e) {
		}
	}

	/**
	 * @see IMqttService#publish(String, byte[])
	 */
	@Override
	public void publish(String topic, byte[] message) throws RemoteException {
		try {
			service.publish(topic, message);
		} catch (MqttException e) {
		}
	}

	/**
	 * Returns the service's own list; PushService rebuilds it from the stored customer numbers on
	 * each call.
	 */
	@Override
	public List<String> getTopics() throws RemoteException {
		return service.getTopics();
	}

	@Override
	public void unsubscribe(String[] topics) throws RemoteException {
		try {
			service.unsubscribe(topics);
		} catch (MqttException e) {
		}
	}

}
