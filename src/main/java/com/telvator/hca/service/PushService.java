/*
 * Specialises MqttService for this app: it supplies the foreground notification that opens the
 * main screen, registers a GuardReceiver for user-present broadcasts for the service's lifetime,
 * and builds the topic list from stored customers.
 */
package com.telvator.hca.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telvator.hca.R;
import com.telvator.hca.activity.MainActivity;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.mqtt.service.MqttService;
import com.telvator.hca.receiver.GuardReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息服务,用于向服务器注册订阅或服务器推送消息 1. 哪些项目需要订阅 2. 向哪里服务器注册 3. 消息如何返回
 * 
 * 
 */
public class PushService extends MqttService {

	/**
	 * 区分这个PendingIntent不盲目replace it
	 */
	private static final int NOTIFICATION_REQUEST_CODE = 1000;
	private GuardReceiver guardReceiver;

	@Override
	protected Notification getForegroundNotification() {
		// Shows the app name and a fixed running text; tapping it fires the pending intent built
		// below.
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.setLatestEventInfo(this, getText(R.string.app_name), "正在运行", getPendingIntent(this));
		return notification;
	}

	/**
	 * 获得一个PendingIntent用于自定义NotificationBar中的uiStatus
	 * 
	 * @param context
	 *            上下文
	 * @return PendingIntent
	 */
	private PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher action and category with these flags bring an existing app task forward
		// instead of stacking a new MainActivity on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// A fixed request code plus FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras rather than creating another.
		return PendingIntent.getActivity(context, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerBroadcastReceivers();
	}

	@Override
	public void onDestroy() {
		// The receiver is removed before the base class tears down the service.
		unregisterBroadcastReceivers();
		super.onDestroy();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcastReceivers() {
		// The null check keeps repeated calls from registering a second receiver.
		if (guardReceiver == null) {
			guardReceiver = new GuardReceiver();
			registerReceiver(guardReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		}
	}

	private void unregisterBroadcastReceivers() {
		if (guardReceiver != null) {
			unregisterReceiver(guardReceiver);
		}
	}

	/**
	 * 初始化Topics
	 */
	@Override
	public List<String> getTopics() {
		// Topics are rebuilt from the stored customers on every call, one per number of a customer
		// whose push is allowed, in the order CustomerManager returns them.
		List<String> list = new ArrayList<>();
		for(Customer customer:CustomerManager.getInstance().getCustomers()){
			if (customer.allowpush()) {
				list.add(customer.getNumber());
			}
		}
		return list;
	}

}
