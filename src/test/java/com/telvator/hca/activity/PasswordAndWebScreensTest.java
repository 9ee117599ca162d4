/*
 * Checks PasswordActivity's field checks, AboutActivity's link to WebActivity, and how
 * AnnounceActivity opens HTML announcements in AnnounceWebActivity. Started intents are captured
 * from the shadow, then used to build the next activity, so its extras arrive as in the app. The
 * web helper reads the ShadowWebView of the WebView that is the content view's first child, and
 * the asserts check what was loaded into it.
 */
package com.telvator.hca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.telvator.hca.R;
import com.telvator.hca.TestSupport;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.manager.AnnounceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndWebScreensTest {

	@Test
	public void passwordRefusesEmptyAndUnequalFields() {
		TestSupport.signIn("demo", "demo123");
		PasswordActivity activity = Robolectric.setupActivity(PasswordActivity.class);
		EditText old = activity.findViewById(R.id.et_old_password);
		EditText repeat = activity.findViewById(R.id.et_repeat_password);
		((EditText) activity.findViewById(R.id.et_new_password)).setText("new1");
		// The new and repeated passwords differ and the old one is empty, so two rules are broken
		// at once.
		repeat.setText("new2");
		activity.findViewById(R.id.btn_submit).performClick();
		// The empty old password is reported first, and the mismatch is not flagged on this click.
		assertEquals("密码不能为空！", old.getError().toString());
		assertNull(repeat.getError());

		old.setText("demo123");
		activity.findViewById(R.id.btn_submit).performClick();
		assertNull(old.getError());
		// With the old password filled, the mismatch is flagged. No dialog is shown and the screen
		// stays open, so the submit went no further.
		assertEquals("两次输入的新密码不一致！", repeat.getError().toString());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aboutOpensTheDomainPage() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.ll_web).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// WebActivity loads the url in R.string.domain and takes the app name as its title.
		assertEquals(about.getString(R.string.domain), web(web).getLastLoadedUrl());
		assertEquals(about.getString(R.string.app_name), web.getTitle().toString());
	}

	@Test
	public void htmlAnnounceOpensInTheWebScreen() {
		TestSupport.signIn("test", "test123");
		Announce html = new Announce("test", "test");
		// Content type 2 marks the HTML announcement; the plain one keeps the default type.
		html.setContenttype(2);
		html.setTitle("停电");
		html.setContent("<p>明天停电</p>");
		html.setTime(1);
		AnnounceManager.getInstance().add(html);
		Announce text = new Announce("test", "test");
		text.setTitle("t");
		text.setContent("plain");
		AnnounceManager.getInstance().add(text);
		AnnounceActivity activity = Robolectric.setupActivity(AnnounceActivity.class);
		ListView list = activity.findViewById(R.id.lv_messages);

		// Position 0 is the list header, 1 is the HTML announcement and 2 the plain one. A click
		// on the plain one starts nothing.
		list.performItemClick(null, 2, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AnnounceWebActivity.class.getName(), intent.getComponent().getClassName());
		// The announcement's title travels in the "title" extra and becomes the web screen's
		// title.
		assertEquals("停电", intent.getStringExtra("title"));
		AnnounceWebActivity web = Robolectric.buildActivity(AnnounceWebActivity.class, intent).setup().get();
		// The HTML is passed as data through loadDataWithBaseURL rather than loaded as a url.
		assertEquals("<p>明天停电</p>", web(web).getLastLoadDataWithBaseURL().data);
		assertEquals("停电", web.getTitle().toString());
	}

	private static ShadowWebView web(Activity activity) {
		// The WebView is the first child of android.R.id.content, so it fills the activity's whole
		// content.
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}
}
