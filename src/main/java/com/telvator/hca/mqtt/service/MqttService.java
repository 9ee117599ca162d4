/*
 * Abstract Android service that owns one MQTT connection. ACTION_START supplies appId, appSecret
 * and clientId, and setup builds an MqttConnection with client id appId_clientId. doConnect
 * connects on a new thread, then subscribes to the subclass's topics plus app_<appId> and
 * alias_<clientId>. Outcomes are broadcast as ACTION_MQTT_OPENED or ACTION_MQTT_CLOSED, failures
 * may start MqttReconnectStrategy, and network, background-data and alarm receivers feed back into
 * reconnect and disconnect. Subclasses supply the topics and the foreground notification.
 */
package com.telvator.hca.mqtt.service;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.telvator.app.Service;
import com.telvator.util.Network;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public abstract class MqttService extends Service {

	static final String TAG = MqttService.class.getName();

    public static final String ACTION_MESSAGE_RECEIVED = "com.telvator.hca.action.MESSAGE_RECEIVED";

    public static final String ACTION_START = "com.telvator.hca.action.START";
    
    public static final String ACTION_MQTT_OPENED = "com.telvator.hca.action.MQTT_OPENED";
    
    public static final String ACTION_MQTT_CLOSED = "com.telvator.hca.action.MQTT_CLOSED";

    public static final String ACTION_MQTT_OPENING = "com.telvator.hca.action.MQTT_OPENING";
    
    public static final String EXTRA_CLIENT_ID = "clientId";
    
    public static final String EXTRA_APP_ID = "appId";
    
    public static final String EXTRA_APP_SECRET = "appSecret";

    static final String EXTRA_MESSAGE_TOPIC = "topic";

    static final String EXTRA_MESSAGE_PAYLOAD = "payload";
    
    static final String CONNECTORS = "_";
    
    /**
     * Keep-alive in seconds for MqttConnectOptions: 4 * 60 = 240 s, which MqttPingStrategy turns
     * into a 240000 ms alarm.
     */
    static final int DEFAULT_INTERVAL = 4 * 60;
    
    static final int FOREGROUND_NOTIFICATION_ID = 32767;
    
    private static final String HOST = System.getProperty("hca.mqtt.host", "tcp://203.0.113.10:1883");
    
    private static final String TOPIC_ALIAS = "alias";
    
    private static final String TOPIC_APP = "app";
    
    private String appId;
    
    private String appSecret;
    
    private String clientId;
    
    private MqttServiceBinder binder;
    
    private MqttConnection connection;
    
    private MqttReconnectStrategy reconnectStrategy;
        
    private NetworkChangedReceiver networkChangedReceiver;
    
    /* Backgound data setting listener, API < 14 */
    private BackgroundDataPreferenceReceiver backgroundDataPreferenceMonitor;
    
    
    

    @Override
    public void onCreate() {
        super.onCreate();
        
        this.binder = new MqttServiceBinder(this);

        this.reconnectStrategy = new MqttReconnectStrategy(this);
        
        // The null checks inside make this register each receiver at most once per instance.
        registerBroadcastReceivers();
        
        // put the service into guard status
        startForegroundCompat(FOREGROUND_NOTIFICATION_ID, getForegroundNotification());
    }

	@Override
	public void onDestroy() {
        // Does nothing if no ACTION_START ever created a connection.
        disconnect();

        unregisterBroadcastReceivers();
        
        // put the service out of guard status
        stopForegroundCompat(FOREGROUND_NOTIFICATION_ID);
        
        super.onDestroy();
    }

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ACTION_START acts, and a null intent is ignored. START_NOT_STICKY asks the system
        // not to recreate the service after it is killed.
        if (intent != null) {
            Log.d(TAG, "启动");
            
            final String action = intent.getAction();
            if(ACTION_START.equals(action)) {
            	// Each start builds a new MqttConnection from the extras, so isConnected and
            	// isConnecting then report on that new object.
            	setup(intent);
                doConnect();
            }
        }
        
        return START_NOT_STICKY;
    }
	
	private void setup(Intent intent) {
		
       if(intent != null) {
    	   // getExtras() must be non-null. A missing appSecret makes the MqttConnection
    	   // constructor throw at toCharArray.
    	   this.appId = intent.getExtras().getString(EXTRA_APP_ID);
    	   this.appSecret = intent.getExtras().getString(EXTRA_APP_SECRET);
    	   this.clientId = intent.getExtras().getString(EXTRA_CLIENT_ID);
    	   
    	   this.connection = new MqttConnection(this, 
    			   HOST, 
    			   appId + CONNECTORS + clientId, 
    			   DEFAULT_INTERVAL, 
    			   appId, 
    			   appSecret, 
    			   new MqttConnectionListener(this));
       }
	}
	
	/**
	 * Prefers app-specific external storage, then a private internal directory. It falls back to
	 * memory only when neither exists, so in-flight QoS 1 state is kept on disk whenever it can
	 * be.
	 */
	private MqttClientPersistence getPersistence() {

		File dir = getExternalFilesDir(TAG);
		
		if(dir == null) {
			dir = getDir(TAG, MODE_PRIVATE);
			if(dir == null) {
				return new MemoryPersistence();
			}
		}
		return new MqttDefaultFilePersistence(dir.getAbsolutePath());
	}
	
	MqttReconnectStrategy getReconnectStrategy() {
		return reconnectStrategy;
	}

	void doConnect() {

		// Skips when there is no network, or when the current connection is already connecting or
		// connected.
		if(!Network.isAvailable(this) || isConnecting() || isConnected())
			return;

		// Connect runs off the caller's thread, which can be the main thread from onStartCommand
		// or a receiver.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {

						if (connection != null) {
							connection.connect(getPersistence(), null,
									new IMqttActionListener() {

										@Override
										public void onSuccess(
												IMqttToken asyncActionToken) {

											try {
												System.out.println("连接成功");
												// A subscribe failure is only logged; the connection
												// still counts as opened, the retry alarm is stopped
												// and OPENED is broadcast.
												connection.subscribe(getTopics(getTopics()));
											} catch (MqttException e) {
												e.printStackTrace();
											}
											
											getReconnectStrategy().stop();
											broadcastMqttOpened();
										}

										@Override
										public void onFailure(
												IMqttToken asyncActionToken,
												Throwable exception) {

											// The reconnect decision uses the token's exception;
											// the callback argument is only printed.
											MqttException ex = asyncActionToken.getException();
											
											System.out.println(exception.getMessage());
											startReconnect(ex);
											broadcastMqttClosed();
										}
									});
						}

				} catch (MqttSecurityException ex) {

					System.out.println(ex.getMessage());
					startReconnect(ex);
					broadcastMqttClosed();
				} catch (MqttException ex) {

					System.out.println(ex.getMessage());
					startReconnect(ex);
					broadcastMqttClosed();
				}
			}
		}).start();
	}
    
	public abstract List<String> getTopics();
	
	/**
	 * Copies the subclass list and appends two service topics. With appId a1 and clientId c9,
	 * [news] becomes [news, app_a1, alias_c9], which MqttConnection then sends as a1_news,
	 * a1_app_a1 and a1_alias_c9.
	 */
	private String[] getTopics(List<String> topics) {
		
		List<String> list = new ArrayList<String>();
        for(String topic : topics) {
        	list.add(topic);
        }
        list.add(getApp(appId));
        list.add(getAlias(clientId));
        
        return list.toArray(new String[list.size()]);
	}
	
	private String getAlias(String clientId) {
		return TOPIC_ALIAS + CONNECTORS + clientId;
	}



	private String getApp(String appid) {

		return TOPIC_APP + CONNECTORS + appid;
	}
     
	/**
	 * Always disconnects first. With the network up, only REASON_CODE_BROKER_UNAVAILABLE arms the
	 * 30-minute retry. Other failures, such as rejected credentials, leave the service
	 * disconnected until another trigger calls reconnect.
	 */
	private void startReconnect(MqttException ex) {

		disconnect();
		
		if(!Network.isAvailable(this))
			return;

		if (ex.getReasonCode() == MqttException.REASON_CODE_BROKER_UNAVAILABLE) {

			getReconnectStrategy().start();
		}
	}

	/**
	 * Called by the reconnect alarm and the background-data receiver; doConnect repeats the
	 * network and in-progress checks.
	 */
	void reconnect() {
		if(!isConnected()) {
			doConnect();
		}
	}
	
	public String getAppId() {
		return appId;
	}

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public boolean isConnecting() {
        return connection != null && connection.isConnecting();
    }
    
    /**
     * Does nothing when not connected; MqttConnection adds the app-id prefix.
     */
    public void subscribe(String[] topics) throws MqttException {
		if(isConnected()) {
			connection.subscribe(topics);
		}
	}
	
	public void unsubscribe(String[] topics) throws MqttException {
		
		connection.unsubscribe(topics);
	}
	
	/**
	 * Publishes retained at QoS 1 to the topic exactly as given, since this MqttConnection
	 * overload adds no prefix.
	 */
	public IMqttToken publish(String topic, byte[] message) throws MqttPersistenceException, MqttException {
    	
    	if(!isConnected())
    		throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
    	
    	return connection.publish(topic, message);
	}
	
    /**
     * Any exception from sendBroadcast is swallowed, so callers such as the message listener never
     * fail on delivery.
     */
    public void broadcast(Intent intent) {
        if(intent != null) {
            try {
                sendBroadcast(intent);
            } catch(Exception e) {
            }
        }
    }

    private void broadcastMqttOpened() {
        Intent intent = new Intent(ACTION_MQTT_OPENED);
        broadcast(intent);
    }

    private void broadcastMqttClosed() {
        Intent intent = new Intent(ACTION_MQTT_CLOSED);
        broadcast(intent);
    }
	
    /**
     * Exceptions from the disconnect call are ignored, and the connection object is kept for the
     * next doConnect.
     */
    void disconnect() {
    	
    	if(connection != null) {
    		try {
    			connection.disconnect();
    		} catch(MqttException e) {
    			
    		}
    	}
    }
    
    private void registerBroadcastReceivers() {
        if (networkChangedReceiver == null) {
            networkChangedReceiver = new NetworkChangedReceiver(this);
            registerReceiver(networkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The background-data broadcast is only used below API 14, and unregister repeats the same
        // version test so both sides match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && backgroundDataPreferenceMonitor == null) {
            backgroundDataPreferenceMonitor = new BackgroundDataPreferenceReceiver(this);
            registerReceiver(backgroundDataPreferenceMonitor, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        }
    }

    private void unregisterBroadcastReceivers() {
        if (networkChangedReceiver != null) {
            unregisterReceiver(networkChangedReceiver);
            networkChangedReceiver = null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && backgroundDataPreferenceMonitor != null) {
            unregisterReceiver(backgroundDataPreferenceMonitor);
            backgroundDataPreferenceMonitor = null;
        }
    }

    /**
     * The Notification to use for foreground service notification
     */
    protected abstract Notification getForegroundNotification();
}
