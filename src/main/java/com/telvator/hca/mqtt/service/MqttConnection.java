/*
 * Wraps a Paho MqttAsyncClient for one broker, client id and app id. The constructor fixes the
 * connect options once, and connect builds a fresh client on each call, wired to the alarm-based
 * MqttPingStrategy and the given callback. The subscribe, unsubscribe and publish methods forward
 * to that client, mostly after prefixing each topic with the app id and an underscore. All of them
 * need connect to have run first, or they throw REASON_CODE_CLIENT_NOT_CONNECTED.
 */
package com.telvator.hca.mqtt.service;

import android.content.Context;
import android.util.Log;

import com.telvator.util.Network;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

class MqttConnection {
	
    /**
     * Every subscribe and publish here uses QoS 1, at-least-once delivery.
     */
    static final int MQTT_QOS_1 = 1;
    /**
     * Passed to setConnectionTimeout, which Paho reads in seconds.
     */
    static final int MQTT_CONNECTION_TIMEOUT = 10;
    
	/**
	 * Paho's constant for MQTT 3.1.1, protocol level 4 in the CONNECT packet.
	 */
	static final int MQTT_VERSION_3_1_1 = 4;
    
    private Context context;
    
    private MqttAsyncClient client;
    
    private  MqttConnectOptions options;
    
    private String host;
    
    private String clientId;
    
    private String appid;
    
    private MqttCallback callback;
    
    /**
     * Set at the start of connect and cleared on success, on failure, or when connect throws
     * synchronously.
     */
    private boolean isConnecting;
    
	public MqttConnection(Context context, String host, String clientId, int keepAliveInterval,  String appId, String appSecret, MqttCallback callback) {
		super();
		this.context = context;
		this.host = host;
		this.clientId = clientId;
		this.appid = appId;
		
        options = new MqttConnectOptions();
        // With clean session off, the broker keeps this client id's subscriptions and queued QoS 1
        // messages across reconnects.
        options.setCleanSession(false);
        options.setKeepAliveInterval(keepAliveInterval);
        // The app id and secret double as the broker username and password; a null appSecret
        // throws NullPointerException at toCharArray.
        options.setUserName(appId);
        options.setPassword(appSecret.toCharArray());
        options.setMqttVersion(MQTT_VERSION_3_1_1);
        options.setConnectionTimeout(MQTT_CONNECTION_TIMEOUT);
        
        this.callback = callback;
	}
	
	
	
	public boolean isConnected() {
		return client != null && client.isConnected();
	}



	public boolean isConnecting() {
		return isConnecting;
	}



	/**
	 * Synchronized so concurrent calls build clients one at a time. Each call replaces client, so
	 * every later method acts on the newest one. The returned token completes asynchronously
	 * through listener.
	 */
	public synchronized IMqttToken connect(MqttClientPersistence persistence, Object userContext,
			final IMqttActionListener listener) throws MqttException {
		
        try
        {
        	isConnecting = true;
        
	        // With no network it fails fast, and the catch below resets isConnecting before
	        // rethrowing.
	        if(!Network.isAvailable(context)) {
	        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
	        }
	        
	        // 1. init the connection
	        client = new MqttAsyncClient(host, clientId, persistence, new MqttPingStrategy(context));

	        // 2. set the listener
	        client.setCallback(callback);

	        // The wrapper clears isConnecting before forwarding, so the caller's listener already
	        // sees isConnecting() as false; a null listener is allowed.
	        return client.connect(options, userContext, new IMqttActionListener() {
				
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					isConnecting = false;
					if(listener != null) {
						listener.onSuccess(asyncActionToken);
					}
				}
				
				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					isConnecting = false;
					if(listener != null) {
						listener.onFailure(asyncActionToken, exception);
					}
				}
			});
        }
        catch(MqttException e)
        {
        	isConnecting = false;
        	throw e;
        }
	}

	public IMqttToken disconnect() throws MqttException {
		
		// Returns null if connect was never called; otherwise returns Paho's asynchronous
		// disconnect token.
		return client == null ? null : client.disconnect();
		
	}

	/**
	 * An empty array returns null instead of sending an empty SUBSCRIBE. Each topic is prefixed,
	 * so app id a1 and topic news subscribe to a1_news.
	 */
	public IMqttToken subscribe(String[] topics, Object userContext, IMqttActionListener listener) throws MqttException {
		
        if(client == null)
        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        
        if(topics == null)
        	throw new MqttException(new IllegalArgumentException("topics is null"));
        
        if(topics.length == 0)
        	return null;

        int[] qoss = new int[topics.length];
        for (int i = 0; i < qoss.length; i++)
            qoss[i] = MQTT_QOS_1;

		return client.subscribe(getTopics(topics), qoss, userContext, listener);
	}


	private String[] getTopics(String[] topics) {
		
		String[] temp = new String[topics.length];
				
		for(int i = 0; i < topics.length; i ++) {
			temp[i] = getTopic(topics[i]);
		}
		
		return temp;
	}



	/**
	 * Same prefix rule that MqttConnectionListener strips from incoming topics, since
	 * MqttService.CONNECTORS is also an underscore.
	 */
	private String getTopic(String topic) {
		return combine(appid, topic);
	}



	private String combine(String first, String second) {
		
		return first + "_" + second;
	}



	/**
	 * Same checks as the listener overload. It also logs the raw topics, each preceded by a comma,
	 * so {x, y} logs ,x,y.
	 */
	public IMqttToken subscribe(String[] topics) throws MqttException {
		
        if(client == null)
        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        
        if(topics == null)
        	throw new MqttException(new IllegalArgumentException("topics is null"));
        
        if(topics.length == 0)
        	return null;
		
        int[] qoss = new int[topics.length];
        for (int i = 0; i < qoss.length; i++)
            qoss[i] = MQTT_QOS_1;

        String s = "";
        for(String topic : topics) {
            s = s + "," + topic;
        }

        Log.d("MQTT CONNECTION", s);

		return client.subscribe(getTopics(topics), qoss);
	}
	
	
	/**
	 * Single-topic form with the same app-id prefix and QoS 1.
	 */
	public IMqttToken subscribe(String topic, Object userContext, IMqttActionListener listener) throws MqttException {
		
        if(client == null)
        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        
		return client.subscribe(getTopic(topic), MQTT_QOS_1, userContext, listener);
	}
	
	public IMqttToken unsubscribe(String[] topics, Object userContext, final IMqttActionListener listener) throws MqttException {
		
        if(client == null)
        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        
        if (topics.length == 0)
            return null;
        
		return client.unsubscribe(getTopics(topics), userContext, listener);
	}

	public IMqttToken unsubscribe(String[] topics) throws MqttException {
		
        if(client == null)
        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);

        if (topics.length == 0)
            return null;
        
		return client.unsubscribe(getTopics(topics));
	}
	
	public IMqttToken publish(String topic, byte[] payload, Object userContext, final IMqttActionListener listener) throws MqttPersistenceException, MqttException {
		
        if(client == null)
        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);

		// The true argument publishes retained, so the broker keeps the last message on the
		// prefixed topic for later subscribers.
		return client.publish(getTopic(topic), payload, MQTT_QOS_1, true, userContext, listener);
	}
	
	public IMqttToken publish(String topic, byte[] payload) throws MqttPersistenceException, MqttException {
		
        if(client == null)
        	throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        
		// Unlike the listener overload, the topic goes out exactly as given, with no app-id
		// prefix; it is still QoS 1 and retained.
		return client.publish(topic, payload, MQTT_QOS_1, true);
	}
	
	/**
	 * Releases the client's resources; does nothing before the first connect.
	 */
	public void close() throws MqttException {
		if(client != null)
			client.close();
	}
}
