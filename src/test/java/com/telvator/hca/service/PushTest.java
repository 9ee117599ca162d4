package com.telvator.hca.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.telvator.hca.R;
import com.telvator.hca.TestSupport;
import com.telvator.hca.activity.CustomerActivity;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.dao.CustomerDao;
import com.telvator.hca.manager.AnnounceManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.NoticeManager;
import com.telvator.hca.manager.RecentManager;
import com.telvator.hca.push.receiver.PushReceiver;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The push chain on Debian's mosquitto: PushManager starts PushService as MainActivity does,
 * Robolectric does the host's part (creating, binding and starting the service).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String SUBSCRIBED = "alarm_demo 1 alarm_";

	private Application app;
	private ServiceController<PushService> controller;

	@Before
	public void startPush() throws Exception {
		TestSupport.startBroker();
		app = RuntimeEnvironment.getApplication();
		TestSupport.signIn("demo", "demo123");
		for (String number : new String[] { "1001", "1002" }) {
			if (!CustomerManager.getInstance().contains(number)) {
				CustomerManager.getInstance().add(new Customer("demo", "店" + number, number));
			}
		}
		int subscribed = TestSupport.brokerLogCount(SUBSCRIBED + "alias_demo");
		controller = Robolectric.buildService(PushService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
				controller.get().onBind(null));
		PushManager.start(app, "alarm", "alarm", "demo");
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		TestSupport.awaitBrokerLog(SUBSCRIBED + "alias_demo", subscribed + 1);
		TestSupport.waitFor(() -> PushManager.isStarted() && PushManager.getTopics().contains("1001"));
	}

	@After
	public void stopPush() throws Exception {
		int disconnected = TestSupport.brokerLogCount("Client alarm_demo disconnected");
		PushManager.stop(app);
		controller.destroy();
		TestSupport.awaitBrokerLog("Client alarm_demo disconnected", disconnected + 1);
	}

	private static void publish(String topic, String json) throws Exception {
		MqttClient client = new MqttClient(System.getProperty("hca.mqtt.host"), MqttClient.generateClientId(),
				new MemoryPersistence());
		client.connect();
		client.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
		client.disconnect();
		client.close();
	}

	@Test
	public void noticeIsStoredListedAndNotified() throws Exception {
		assertTrue(TestSupport.brokerLogCount("as alarm_demo (p2, c0, k240, u'alarm')") > 0);
		assertTrue(TestSupport.brokerLogCount(SUBSCRIBED + "1001") > 0);
		assertTrue(TestSupport.brokerLogCount(SUBSCRIBED + "app_alarm") > 0);

		publish("alarm_1001", "{\"msgtype\":1,\"cnttype\":1,\"content\":\"门店报警\"}");
		TestSupport.waitFor(() -> NoticeManager.getInstance().findAll("demo", "1001").size() == 1);
		Recent recent = RecentManager.getInstance().find(1, "demo", "1001");
		assertEquals("店1001", recent.getTitle());
		assertEquals("门店报警", recent.getText());
		assertEquals(1, recent.getUnread());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("门店报警", shadowOf(nm).getNotification("1001", 1).extras.getCharSequence("android.text").toString());

		publish("alarm_1001", "{\"msgtype\":1,\"cnttype\":1,\"content\":\"再次报警\"}");
		TestSupport.waitFor(() -> NoticeManager.getInstance().findAll("demo", "1001").size() == 2);
		assertEquals(2, RecentManager.getInstance().find(1, "demo", "1001").getUnread());
	}

	@Test
	public void announcementIsStored() throws Exception {
		publish("alarm_app_alarm", "{\"msgtype\":2,\"cnttype\":2,\"content\":\"<p>停电</p>\",\"title\":\"停电通知\",\"brief\":\"明日停电\"}");
		TestSupport.waitFor(() -> AnnounceManager.getInstance().findAll("demo").size() == 1);
		Announce announce = AnnounceManager.getInstance().findAll("demo").get(0);
		assertEquals("停电通知", announce.getTitle());
		assertEquals("明日停电", announce.getBrief());
		assertEquals(2, announce.getContenttype());
		assertEquals("停电通知", RecentManager.getInstance().find(2, "demo", "app_alarm").getText());
	}

	@Test
	public void customerChangesFollowThePush() throws Exception {
		int subscribed = TestSupport.brokerLogCount(SUBSCRIBED + "1003");
		publish("alarm_alias_demo", "{\"msgtype\":3,\"cnttype\":1,\"content\":\"1003\",\"title\":\"北街药房\"}");
		TestSupport.waitFor(() -> CustomerManager.getInstance().contains("1003"));
		TestSupport.awaitBrokerLog(SUBSCRIBED + "1003", subscribed + 1);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> PushReceiver.ACTION_CUSTOMER_CHANGED.equals(sent.getAction())));

		publish("alarm_alias_demo", "{\"msgtype\":3,\"cnttype\":1,\"content\":\"1003\",\"title\":\"北街大药房\"}");
		TestSupport.waitFor(() -> "北街大药房".equals(CustomerManager.getInstance().getCustomer("1003").getName()));

		publish("alarm_alias_demo", "{\"msgtype\":3,\"cnttype\":2,\"content\":\"1003\"}");
		TestSupport.waitFor(() -> !CustomerManager.getInstance().contains("1003"));
		for (Customer customer : new CustomerDao(app).findAll("demo")) {
			assertFalse("1003".equals(customer.getNumber()));
		}
	}

	@Test
	public void pushSwitchStopsAndRestartsDelivery() throws Exception {
		Intent intent = new Intent(app, CustomerActivity.class).putExtra(CustomerActivity.EXTRA_NAME_NUMBER, "1002");
		CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
		CheckBox cbPush = (CheckBox) activity.findViewById(R.id.cb_push);
		int unsubscribed = TestSupport.brokerLogCount("Received UNSUBSCRIBE from alarm_demo");
		cbPush.performClick();
		TestSupport.awaitBrokerLog("Received UNSUBSCRIBE from alarm_demo", unsubscribed + 1);
		assertFalse(CustomerManager.getInstance().getCustomer("1002").allowpush());
		for (Customer customer : new CustomerDao(app).findAll("demo")) {
			assertEquals(!"1002".equals(customer.getNumber()), customer.allowpush());
		}
		int subscribed = TestSupport.brokerLogCount(SUBSCRIBED + "1002");
		reconnect();
		assertEquals(subscribed, TestSupport.brokerLogCount(SUBSCRIBED + "1002")); // the switch holds
		publish("alarm_1002", "{\"msgtype\":1,\"cnttype\":1,\"content\":\"未送达\"}");
		Thread.sleep(1000);
		TestSupport.waitFor(() -> true);
		assertTrue(NoticeManager.getInstance().findAll("demo", "1002").isEmpty());

		cbPush.performClick();
		TestSupport.awaitBrokerLog(SUBSCRIBED + "1002", subscribed + 1);
		publish("alarm_1002", "{\"msgtype\":1,\"cnttype\":1,\"content\":\"已送达\"}");
		TestSupport.waitFor(() -> NoticeManager.getInstance().findAll("demo", "1002").size() == 1);
		assertEquals("已送达", NoticeManager.getInstance().findAll("demo", "1002").get(0).getContent());
	}

	@Test
	public void networkChangesAndBrokerOutageReconnect() throws Exception {
		PushService service = controller.get();
		assertTrue(hasAlarm("com.telvator.hca.action.PING"));
		reconnect();

		TestSupport.stopBroker();
		TestSupport.waitFor(() -> hasAlarm("com.telvator.hca.action.RECONNECT"));
		assertFalse(service.isConnected());
		TestSupport.startBroker();
		app.sendBroadcast(new Intent("com.telvator.hca.action.RECONNECT"));
		TestSupport.waitFor(service::isConnected);
	}

	/** Drops the network and brings it back; the service connects and subscribes again. */
	private void reconnect() throws Exception {
		int disconnected = TestSupport.brokerLogCount("Client alarm_demo disconnected");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		TestSupport.awaitBrokerLog("Client alarm_demo disconnected", disconnected + 1);
		int subscribed = TestSupport.brokerLogCount(SUBSCRIBED + "alias_demo");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.awaitBrokerLog(SUBSCRIBED + "alias_demo", subscribed + 1);
	}

	private boolean hasAlarm(String action) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms().stream()
				.anyMatch(alarm -> action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()));
	}

	@Test
	public void bootAndUnlockStartPushForTheAccount() {
		CustomerManager.getInstance().clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("demo", shadowOf(app).getNextStartedService().getStringExtra("clientId"));
		assertTrue(CustomerManager.getInstance().contains("1001"));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
	}
}
