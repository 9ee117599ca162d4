/*
 * Turns MQTT payloads into stored app data: each payload is decoded as UTF-8 JSON and routed by
 * its msgtype field to notice, announcement or customer-change handling. Notices and announcements
 * are saved through their managers, then mirrored into a recent-message entry that also raises a
 * notification. Customer changes add, rename or remove a stored customer, adjust the subscription
 * for that number and broadcast ACTION_CUSTOMER_CHANGED. After boot it restarts push for the
 * current account.
 */
package com.telvator.hca.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.telvator.hca.R;
import com.telvator.hca.bean.Account;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.bean.Message;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.manager.AccountManager;
import com.telvator.hca.manager.AnnounceManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.NoticeManager;
import com.telvator.hca.manager.RecentManager;
import com.telvator.hca.mqtt.service.MqttReceiver;
import com.telvator.hca.service.PushManager;
import com.telvator.hca.util.NotifyManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MQTT客户端接收推送消息
 * 
 * 
 */
public class PushReceiver extends MqttReceiver {
	private static final String CHARSET = "utf-8";

	public static final String ACTION_CUSTOMER_CHANGED = "com.telvator.hca.action.CUSTOMER_CHANGED";

	private static final String JSON_MESSAGE_TYPE = "msgtype";

	private static final String JSON_CONTENT_TYPE = "cnttype";

	private static final String JSON_MESSAGE_CONTENT = "content";

	private static final String JSON_MESSAGE_TITLE = "title";
	private static final String JSON_MESSAGE_BRIEF = "brief";

	private static final int MESSAGE_TYPE_NOTICE = 1;
	private static final int MESSAGE_TYPE_ANNOUNCE = 2;
	private static final int MESSAGE_TYPE_CUSTOMER = 3;

	private static final int CONTENT_TYPE_CUSTOMER_ADD = 1;
	private static final int CONTENT_TYPE_CUSTOMER_DELETE = 2;

	@Override
	protected void onGuard(Context context, Intent intent) {
		String action = intent.getAction();
		// A String switch throws NullPointerException if the intent has no action; only boot
		// completion is handled.
		switch (action) {
		case Intent.ACTION_BOOT_COMPLETED:
			handleBootCompleted(context);
			break;
		}
	}

	@Override
	public void onMessage(Context context, String topic, byte[] content) {
		try {
			// The payload must be one JSON object; a parse error or a missing or non-integer
			// msgtype ends handling with a printed stack trace, and msgtype values other than 1, 2
			// and 3 are ignored.
			JSONObject json = new JSONObject(new String(content, CHARSET));
			int msgtype = json.getInt(JSON_MESSAGE_TYPE);
			switch (msgtype) {
			case MESSAGE_TYPE_NOTICE:
				handleNotice(context, topic, json);
				break;
			case MESSAGE_TYPE_ANNOUNCE:
				handleAnnounce(context, topic, json);
				break;
			case MESSAGE_TYPE_CUSTOMER:
				handleChange(context, json);
				break;
			}

		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 客户变更处理
	 * 
	 * @param context
	 * @param json
	 */
	private void handleChange(Context context, JSONObject json) {
		try {
			// cnttype 1 adds or renames a customer and 2 deletes one; other values are ignored.
			int cntype = json.getInt(JSON_CONTENT_TYPE);
			switch (cntype) {
			case CONTENT_TYPE_CUSTOMER_ADD:
				handleAdd(context, json);
				break;
			case CONTENT_TYPE_CUSTOMER_DELETE:
				handleDelete(context, json);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleAdd(Context context, JSONObject json) throws JSONException {
		// For customer messages the content field holds the customer number, which is also that
		// customer's topic, and title holds the display name.
		String number = json.getString(JSON_MESSAGE_CONTENT);
		String name = json.getString(JSON_MESSAGE_TITLE);
		Customer customer = CustomerManager.getInstance().getCustomer(number);
		// A known number only gets its name updated, with no resubscribe and no broadcast; a new
		// number is stored under the current user, subscribed and announced.
		if (customer != null) {
			customer.setName(name);
			CustomerManager.getInstance().update(customer);
		} else {
			customer = new Customer(getUserName(), name, number);
			CustomerManager.getInstance().add(customer);
			PushManager.subscribe(context, new String[] { number });
			sendBroadcast(context, ACTION_CUSTOMER_CHANGED);
		}

	}

	private void handleDelete(Context context, JSONObject json) throws JSONException {
		String number = json.getString(JSON_MESSAGE_CONTENT);
		// Removal, unsubscribe and broadcast are issued whether or not the number was stored.
		CustomerManager.getInstance().remove(number);
		PushManager.unsubscribe(context, number);
		sendBroadcast(context, ACTION_CUSTOMER_CHANGED);
	}

	private void sendBroadcast(Context context, String action) {
		Intent intent = new Intent(action);
		context.sendBroadcast(intent);
	}

	/**
	 * 处理通知消息
	 * 
	 * @param context
	 * @param topic
	 * @param json
	 */
	private void handleNotice(Context context, String topic, JSONObject json) {
		// A notice on a topic no stored customer owns is dropped and the topic unsubscribed, so it
		// stops delivering.
		if (!CustomerManager.getInstance().contains(topic)) {
			PushManager.unsubscribe(context, new String[] { topic });
		} else {
			Notice notice = new Notice(topic, getUserName());
			try {
				// If a field is missing, the JSONException skips both the save and the recent
				// entry.
				handleNotice(notice, json);
				NoticeManager.getInstance().add(notice);
				handleRecent(context, MESSAGE_TYPE_NOTICE, notice.getId(), topic, getTitle(topic), notice.getContent(), notice.getTime(), notice.getKey(), getUserName());
			} catch (JSONException e) {
			}

		}
	}

	private void handleNotice(Notice notice, JSONObject json) throws JSONException {
		handleContent(notice, json);
	}

	/**
	 * 通过customer的number返回name
	 * 
	 * @param number
	 * @return
	 */
	private String getTitle(String number) {
		// Falls back to the number itself, so an unknown topic "1001" yields the title "1001".
		String title = number;
		Customer customer = CustomerManager.getInstance().getCustomer(number);
		if (customer != null) {
			title = customer.getName();
		}
		return title;
	}

	/**
	 * 最近消息处理
	 * 
	 * @param context
	 * @param type
	 * @param msgid
	 * @param number
	 * @param customerName
	 * @param content
	 * @param time
	 * @param key
	 * @param userName
	 */
	private void handleRecent(Context context, int type, long msgid, String number, String customerName, String content, long time, String key, String userName) {
		Recent recent = new Recent(type, msgid, number, customerName, content, time, key, userName);
		// 提示消息
		NotifyManager.notify(context, recent);
		if (!RecentManager.getInstance().exist(recent)) {
			RecentManager.getInstance().add(recent);
		} else {
			RecentManager.getInstance().update(recent);
		}
	}

	/**
	 * 处理公告消息
	 * 
	 * @param context
	 * @param topic
	 * @param object
	 */
	private void handleAnnounce(Context context, String topic, JSONObject object) {
		Announce announce = new Announce(topic, getUserName());
		try {
			handleAnnounce(announce, object);
			AnnounceManager.getInstance().add(announce);
			// Announcements are not checked against stored customers; the recent entry uses the
			// fixed announce label as its name and the title as its text.
			handleRecent(context, MESSAGE_TYPE_ANNOUNCE, announce.getId(), topic, context.getString(R.string.announce), announce.getTitle(), announce.getTime(), announce.getKey(), getUserName());
		} catch (JSONException e) {
		}
	}

	private void handleAnnounce(Announce announce, JSONObject json) throws JSONException {
		handleContent(announce, json);
		// title and brief are required here; either one missing throws and nothing is stored.
		announce.setTitle(json.getString(JSON_MESSAGE_TITLE));
		announce.setBrief(json.getString(JSON_MESSAGE_BRIEF));
	}

	private void handleContent(Message message, JSONObject json) throws JSONException {
		message.setContenttype(json.getInt(JSON_CONTENT_TYPE));
		message.setContent(json.getString(JSON_MESSAGE_CONTENT));
	}

	private String getUserName() {
		// Requires a current account; handleBootCompleted is the only caller path here that checks
		// for one.
		return AccountManager.getInstance().getCurrentAccount().getUserName();
	}

	private void handleBootCompleted(Context context) {
		Account account = AccountManager.getInstance().getCurrentAccount();
		if (account != null) {
			// Push restarts after boot only while an account is current, and that account's user
			// name becomes the client id. Its customers are loaded first: they are the topics.
			CustomerManager.getInstance().initialize();
			PushManager.start(context, "alarm", "alarm", account.getUserName());
		}
	}
}
