/*
 * Checks two application-wide behaviours, both on the single HcaApplication that Robolectric hosts
 * for each test. HcaApplication.exit must finish every open activity, stop PushService and kill
 * the process. NotifyManager.notify must follow the remind, sound and vibrate preferences stored
 * through HcaPreferences.
 */
package com.telvator.hca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telvator.hca.activity.AboutActivity;
import com.telvator.hca.activity.AnnounceSettingActivity;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.preferences.HcaPreferences;
import com.telvator.hca.service.PushService;
import com.telvator.hca.util.NotifyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class HcaApplicationTest {
	private final HcaApplication app = (HcaApplication) RuntimeEnvironment.getApplication();

	@Test
	public void exitFinishesEveryScreenStopsPushAndKillsTheProcess() {
		Activity about = Robolectric.setupActivity(AboutActivity.class);
		Activity setting = Robolectric.setupActivity(AnnounceSettingActivity.class);
		// Both activities were set up before the call, so exit has to reach screens that are
		// already open. ShadowProcess only records the kill, which is why the asserts after it
		// still run.
		app.exit();
		assertTrue(about.isFinishing());
		assertTrue(setting.isFinishing());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void notifyFollowsTheRemindPreferences() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Recent recent = new Recent(1, 1, "7001", "title", "text", 1, "7001@Notice", "u");
		// The asserts compare under this mask, so any other default flags the notification carries
		// do not change the result.
		int both = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		NotifyManager.notify(app, recent);
		// The notification is looked up under tag 7001 and id 1. Each later notify for the same
		// recent replaces this entry, so the reads below always see the newest one.
		assertEquals(both, shadowOf(nm).getNotification("7001", 1).defaults & both);

		HcaPreferences preferences = new HcaPreferences(app);
		// The preference is written through a fresh HcaPreferences, and NotifyManager must read it
		// on each call for the next assert to hold.
		preferences.setRemindSound(false);
		NotifyManager.notify(app, recent);
		assertEquals(Notification.DEFAULT_VIBRATE, shadowOf(nm).getNotification("7001", 1).defaults & both);

		preferences.setRemind(false);
		NotifyManager.notify(app, recent);
		// A size of 0, although one notification was posted earlier, means a notify with remind
		// off leaves none shown at all.
		assertEquals(0, shadowOf(nm).size());
	}
}
