/*
 * Gives app code static access to the push service: start binds and starts PushService, and the
 * connection stores the service's remote interface in a static field. Subscribe, unsubscribe,
 * publish and topic queries go through that interface and do nothing while it is null, so they
 * take effect only once binding completes. isStarted reports whether that binding is live, not
 * whether the service itself runs.
 */
package com.telvator.hca.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.telvator.hca.mqtt.service.IMqttService;
import com.telvator.util.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送管理
 * 
 * 
 */
public class PushManager {
	/**
	 * 服务实例
	 */
	private static IMqttService service;

	/**
	 * 服务连接
	 */
	private static MqttServiceConnection connection;

	/**
	 * 服务连接
	 * 
	 * 
	 */
	static class MqttServiceConnection implements ServiceConnection {
		public MqttServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			// Arrives asynchronously on the main thread after bindService, so calls made right
			// after start still see a null service.
			service = IMqttService.Stub.asInterface(iservice);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	/**
	 * 启动服务
	 * 
	 * @param context
	 * @param appId
	 * @param appSecret
	 * @param clientId
	 */
	public static void start(Context context, String appId, String appSecret, String clientId) {
		// Nothing happens if PushService already runs, so a running service keeps its old client
		// id and no new connection is made.
		if (!Device.isRunningService(context, PushService.class)) {
			Intent intent = new Intent(context.getApplicationContext(), PushService.class);
			intent.setAction("com.telvator.hca.action.START");
			intent.putExtra("appId", appId);
			intent.putExtra("appSecret", appSecret);
			intent.putExtra("clientId", clientId);
			// 绑定服务
			context.bindService(intent, connection = new MqttServiceConnection(), Context.BIND_AUTO_CREATE);
			// 启动服务
			context.startService(intent);
		}

	}

	/**
	 * 停止推送服务
	 * 
	 * @param context
	 */
	public static void stop(Context context) {
		// stopService runs again after the unbind block so the service also stops when this
		// process never bound it; connection is not cleared afterwards.
		Intent intent = new Intent(context.getApplicationContext(), PushService.class);
		// 停止服务监听
		if (connection != null) {
			try {
				// 先取消绑定服务
				context.unbindService(connection);
				// 再停止服务
				context.stopService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 直接停止服务
		context.stopService(intent);
	}

	/**
	 * 订阅主题
	 * 
	 * @param topics
	 */
	public static void subscribe(Context context, String[] topics) {
		if (service != null) {
			try {
				service.subscribe(topics);
			} catch (RemoteException e) {
			}
		} else {
			System.out.println("订阅失败，服务未启动");
		}

	}

	/**
	 * 取消订阅主题
	 * 
	 * @param topics
	 */
	public static void unsubscribe(Context context, String[] topics) {
		if (service != null) {
			try {
				service.unsubscribe(topics);
			} catch (RemoteException e) {
			}
		}

	}
	/**
	 * 取消订阅主题
	 * 
	 * @param topicName
	 */
	public static void unsubscribe(Context context, String topicName) {
		unsubscribe(context,new String[] { topicName });

	}
	/**
	 * 获取主题
	 * 
	 * @return
	 */
	public static List<String> getTopics() {
		if (service != null) {
			try {
				return service.getTopics();
			} catch (RemoteException e) {
			}
		}
		// Returns a new empty list when unbound or when the remote call fails, never null.
		return new ArrayList<>();
	}

	/**
	 * 推送消息
	 * 
	 * @param context
	 * @param topic
	 * @param message
	 */
	public static void publish(Context context, String topic, byte[] message) {
		if (service != null) {
			try {
				service.publish(topic, message);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * 获取服务运行状态
	 * 
	 * @return
	 */
	public static boolean isStarted() {
		return service != null;
	}

}
