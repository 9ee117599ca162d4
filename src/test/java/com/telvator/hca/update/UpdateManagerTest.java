package com.telvator.hca.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.telvator.hca.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@After
	public void clear() {
		System.clearProperty("hca.update.version");
		System.clearProperty("hca.update.log");
		System.clearProperty("hca.update.url");
	}

	private static Activity check() {
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		UpdateManager.initialize(a);
		UpdateManager.checkUpdate(a);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void newerVersionShowsDialogUntilIgnored() {
		System.setProperty("hca.update.version", "2");
		System.setProperty("hca.update.log", "修复问题");
		System.setProperty("hca.update.url", "http://127.0.0.1/hca.apk");
		Activity a = check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本可用", shadowOf(dialog).getTitle());
		assertEquals("修复问题", shadowOf(dialog).getMessage());
		UpdatePreferences prefs = new UpdatePreferences(a);
		assertTrue(prefs.newVersion());
		assertTrue(prefs.getLastCheckTime() > 0);

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		check();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(prefs.newVersion());
	}

	@Test
	public void noUpdateClearsTheFlag() {
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		new UpdatePreferences(a).newVersion(true);
		check();
		assertFalse(new UpdatePreferences(a).newVersion());
		assertTrue(new UpdatePreferences(a).getLastCheckTime() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
