/*
 * Application singleton: onCreate stores the instance for static access through getInstance. The
 * shutdown paths stop the push service, and onTerminate also cancels all notifications.
 */
package com.telvator.hca;

import android.app.Application;

import com.telvator.app.ActivityManager;
import com.telvator.hca.service.PushManager;
import com.telvator.hca.util.NotifyManager;

public final class HcaApplication extends Application {

	/**
	 * Null until onCreate runs; getInstance returns this field as it stands.
	 */
	private static HcaApplication sInstance;

	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static HcaApplication getInstance() {
		return sInstance;
	}

	/**
	 * 退出软件
	 */
	public void exit() {
		// 结束应用程序及其相关操作
		ActivityManager.getInstance().finishAll();
		// 注销服务
		PushManager.stop(this);
		// 彻底退出，终止Dalvik虚拟机
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onTerminate() {
		PushManager.stop(this);
		NotifyManager.cancelAll(this);
	}
}
