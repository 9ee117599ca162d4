/*
 * Retries the connection on a fixed timer. start registers a receiver for a private RECONNECT
 * action and arms one RTC_WAKEUP alarm 30 minutes ahead, and that alarm calls
 * MqttService.reconnect. Calling start again while running only pushes the alarm another 30
 * minutes out. stop cancels the alarm and unregisters the receiver, and the service calls it after
 * every successful connect.
 */
package com.telvator.hca.mqtt.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class MqttReconnectStrategy {
		
	private static final String ACTION_RECONNECT = "com.telvator.hca.action.RECONNECT";
	
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private static final long RECONNECT_INTERVAL = 30 * 60 * 1000;
	
	private MqttService service;
	
	private PendingIntent pendingIntent;
	
	private BroadcastReceiver alarmReceiver;
	
	private volatile boolean hasStarted = false;

	public MqttReconnectStrategy(MqttService service) {
		
		this.service = service;
		this.alarmReceiver = new ReconnectReceiver();
	}

	public void start() {
		
		System.out.println("启动重连机制");
		
		if(hasStarted) {
			schedule(RECONNECT_INTERVAL);
		} else {
			
			service.registerReceiver(alarmReceiver, new IntentFilter(ACTION_RECONNECT));
			
			pendingIntent = PendingIntent.getBroadcast(service, 0, new Intent(ACTION_RECONNECT),
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			schedule(RECONNECT_INTERVAL);
			
	        hasStarted = true;
		}
	}
	
	public void stop() {
		
        if (hasStarted) {
            hasStarted = false;

            AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            try {
	            service.unregisterReceiver(alarmReceiver);
            }
            catch(IllegalArgumentException e) {
            	
            }
        }
	}
	
	private void schedule(long delayInMilliseconds) {
		
		long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
		
		AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
	}
	

	/**
	 * Each alarm fires once. Another is armed only when a later broker-unavailable failure or a
	 * lost connection calls start again.
	 */
	class ReconnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			service.reconnect();
		}
	}
}
