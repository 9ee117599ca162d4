package com.telvator.hca.mqtt.service;

/** The binder interface of MqttService, used by PushManager. */
interface IMqttService {
	boolean isConnected();
	void subscribe(in String[] topics);
	void publish(String topic, in byte[] message);
	List<String> getTopics();
	void unsubscribe(in String[] topics);
}
