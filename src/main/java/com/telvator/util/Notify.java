package com.telvator.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Every notification built here replaces its flags with FLAG_AUTO_CANCEL, so it is dismissed when
 * the user taps it.
 */
public class Notify {
	/**
	 * This class name is the tag that the overloads without an id post under, and that
	 * cancel(Context) clears. Renaming it leaves notifications already shown under the old tag out
	 * of reach of cancel(Context).
	 */
	final static String TAG = Notify.class.getName();

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param pi
	 *            跳转意图
	 * @param smallIconResource
	 *            用于表示信息状态的小图片
	 * @param tickerText
	 *            in the status bar.
	 * @param contentTitle
	 *            信息的标题
	 * @param contentText
	 *            信息测文字主体
	 */
	public static void notify(Context context, CharSequence tickerText,
			int smallIconResource, String contentTitle,
			CharSequence contentText, PendingIntent pi, boolean ringOn,
			boolean vibrate) {
		Notification notification = new Notification(smallIconResource,
				tickerText, System.currentTimeMillis());
		// ringOn adds the user's default sound, and vibrate adds the default vibration. Both OR
		// into defaults, so one does not clear the other.
		if (ringOn)
			notification.defaults |= Notification.DEFAULT_SOUND;
		if (vibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Plain assignment replaces any flags set earlier on this notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pi);
		// All calls without an id share one tag and id, so each new notification replaces the
		// previous one.
		notify(context, notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param pi
	 *            跳转意图
	 * @param id
	 *            message ID.
	 * @param smallIconResource
	 *            用于表示信息状态的小图片
	 * @param tickerText
	 *            in the status bar.
	 * @param contentTitle
	 *            信息的标题
	 * @param contentText
	 *            信息测文字主体
	 */
	public static void notify(Context context, int id,
			CharSequence tickerText, int smallIconResource, String contentTitle,
			CharSequence contentText, PendingIntent pi, boolean ringOn,
			boolean vibrate) {
		Notification notification = new Notification(smallIconResource,
				tickerText, System.currentTimeMillis());
		if (ringOn)
			notification.defaults |= Notification.DEFAULT_SOUND;
		if (vibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pi);
		notify(context, id, notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param tag
	 *            tag通知标记，作为删除标记的凭据
	 * @param pi
	 *            跳转意图
	 * @param id
	 *            message ID.
	 * @param smallIconResource
	 *            用于表示信息状态的小图片
	 * @param tickerText
	 *            in the status bar.
	 * @param contentTitle
	 *            信息的标题
	 * @param contentText
	 *            信息测文字主体
	 */
	public static void notify(Context context, String tag, int id,
			CharSequence tickerText, int smallIconResource, String contentTitle,
			CharSequence contentText, PendingIntent pi, boolean ringOn,
			boolean vibrate) {
		Notification notification = new Notification(smallIconResource,
				tickerText, System.currentTimeMillis());
		if (ringOn)
			notification.defaults |= Notification.DEFAULT_SOUND;
		if (vibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pi);
		notify(context, tag, id, notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param tag
	 *            tag通知标记，作为删除标记的凭据
	 * @param pi
	 *            跳转意图
	 * @param id
	 *            message ID.
	 * @param smallIconResource
	 *            用于表示信息状态的小图片
	 * @param tickerText
	 *            in the status bar.
	 * @param contentTitle
	 *            信息的标题
	 * @param contentText
	 *            信息测文字主体
	 * @param uri
	 *            提醒声音
	 */
	public static void notify(Context context, String tag, int id,
			CharSequence tickerText, int smallIconResource, String contentTitle,
			CharSequence contentText, PendingIntent pi, Uri uri, boolean vibrate) {
		Notification notification = new Notification(smallIconResource,
				tickerText, System.currentTimeMillis());
		if (vibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		// These overloads never set DEFAULT_SOUND, so a null uri gives a silent notification.
		notification.sound = uri;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pi);
		notify(context, tag, id, notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param pi
	 *            跳转意图
	 * @param id
	 *            message ID.
	 * @param smallIconResource
	 *            用于表示信息状态的小图片
	 * @param tickerText
	 *            in the status bar.
	 * @param contentTitle
	 *            信息的标题
	 * @param contentText
	 *            信息测文字主体
	 * @param uri
	 *            提醒声音
	 */
	public static void notify(Context context, int id,
			CharSequence tickerText, int smallIconResource, String contentTitle,
			CharSequence contentText, PendingIntent pi, Uri uri, boolean vibrate) {
		Notification notification = new Notification(smallIconResource,
				tickerText, System.currentTimeMillis());
		if (vibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.sound = uri;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pi);
		notify(context, id, notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param pi
	 *            跳转意图
	 * @param smallIconResource
	 *            用于表示信息状态的小图片
	 * @param tickerText
	 *            in the status bar.
	 * @param contentTitle
	 *            信息的标题
	 * @param contentText
	 *            信息测文字主体
	 * @param uri
	 *            提醒声音
	 */
	public static void notify(Context context, CharSequence tickerText,
			int smallIconResource, String contentTitle,
			CharSequence contentText, PendingIntent pi, Uri uri, boolean vibrate) {
		Notification notification = new Notification(smallIconResource,
				tickerText, System.currentTimeMillis());
		if (vibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.sound = uri;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pi);
		notify(context, notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param notification
	 *            封装好的通知实例
	 */
	static void notify(Context context, Notification notification) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API level 5 on, the notification is posted under TAG with id 0. Below that it is
		// posted under TAG.hashCode() as its id. cancel(Context) must follow the same scheme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			nm.notify(TAG, 0, notification);
		else
			nm.notify(TAG.hashCode(), notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param tag
	 *            tag通知标记，作为删除标记的凭据
	 * @param notification
	 *            封装好的通知实例
	 */
	static void notify(Context context, String tag, int id,
			Notification notification) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Below API level 5 the tag is dropped, so two tags that share an id replace each other.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			nm.notify(tag, id, notification);
		else
			nm.notify(id, notification);
	}

	/**
	 * 
	 * @param context
	 *            应用上下文
	 * @param id
	 *            notification ID
	 * @param notification
	 *            封装好的通知实例
	 */
	static void notify(Context context, int id, Notification notification) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This posts with no tag, so cancel(context, id) removes it but cancel(context, tag, id)
		// with a non-null tag does not.
		nm.notify(id, notification);
	}

	/**
	 * 取消单个通知
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void cancel(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This mirrors the id scheme in notify(Context, Notification), so it removes only what
		// that method posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			nm.cancel(TAG, 0);
		else
			nm.cancel(TAG.hashCode());
	}

	/**
	 * 取消单个通知
	 * 
	 * @param context
	 *            应用上下文
	 * @param id
	 *            通知id
	 */
	public static void cancel(Context context, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * 取消单个通知
	 * 
	 * @param context
	 *            应用上下文
	 * @param tag
	 *            通知标记
	 * @param id
	 *            通知id
	 */
	public static void cancel(Context context, String tag, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			nm.cancel(tag, id);
		else
			nm.cancel(id);
	}

	/**
	 * 取消所有通知
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void cancelAll(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This clears every notification of the app, including those not posted through this
		// class.
		nm.cancelAll();
	}
}
