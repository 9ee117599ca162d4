/*
 * Drives Paho's keep-alive through AlarmManager. Paho calls init with its ClientComms, then start,
 * which registers a receiver for a private PING action and arms an RTC_WAKEUP alarm one keep-alive
 * period ahead. Each alarm calls comms.checkForActivity, and Paho calls schedule to arm the next
 * alarm. stop cancels the alarm and unregisters the receiver, and hasStarted keeps it from doing
 * so twice.
 */
package com.telvator.hca.mqtt.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.telvator.util.WakeLock;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

class MqttPingStrategy implements MqttPingSender {
			
	private static final String TAG = MqttPingStrategy.class.getName();
	
	private static final String ACTION_PING = "com.telvator.hca.action.PING";
	
	private ClientComms comms;
		
	private Context context;
	
	private PendingIntent pendingIntent;
	
	private BroadcastReceiver alarmReceiver;
	
	private volatile boolean hasStarted = false;

	public MqttPingStrategy(Context context) {
		
		// Stores the application context rather than the one passed in, so the client never holds
		// an Activity.
		this.context = context.getApplicationContext();
	}
	
	@Override
	public void init(ClientComms comms) {
		this.comms = comms;
		this.alarmReceiver = new AlarmPingReceiver();
	}
	
	@Override
	public void start() {
		
		context.registerReceiver(alarmReceiver, new IntentFilter(ACTION_PING));
		
		// Request code 0 with FLAG_UPDATE_CURRENT always yields the same PendingIntent, so each
		// set call replaces the pending alarm instead of adding one.
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_PING),
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// getKeepAlive is in milliseconds, so the service's 240-second interval puts the first
		// alarm 240000 ms ahead.
		schedule(comms.getKeepAlive());
		
        hasStarted = true;
	}
	
	@Override
	public void stop() {
		
        // A stop without a start, or a second stop, does nothing; the catch covers a receiver that
        // is already unregistered.
        if (hasStarted) {
            hasStarted = false;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            
            try {
	            context.unregisterReceiver(alarmReceiver);
            }
            catch(IllegalArgumentException e) {
            	e.printStackTrace();
            }
        }
	}
	
	@Override
	public void schedule(long delayInMilliseconds) {
		
		// RTC_WAKEUP takes an absolute wall-clock time, hence currentTimeMillis plus the delay.
		long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
	}
	
	class AlarmPingReceiver extends BroadcastReceiver {

        private WakeLock wakelock;

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	Log.d(TAG, "心跳");
            
            // A token comes back only when a ping was actually sent. The partial wake lock then
            // keeps the device awake until that ping succeeds or fails.
            IMqttToken token = comms.checkForActivity();
            
            if (token != null) {
                wakelock = WakeLock.acquirePartial(context, TAG);
                token.setActionCallback(new IMqttActionListener() {

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        wakelock.release();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        wakelock.release();
                    }
                });
            }
        }
    }
}
