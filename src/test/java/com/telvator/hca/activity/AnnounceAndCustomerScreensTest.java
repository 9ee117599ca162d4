/*
 * Exercises AnnounceActivity, AnnounceSettingActivity and CustomerActivity against records put
 * straight into AnnounceManager, CustomerManager and NoticeManager after TestSupport.signIn. The
 * helpers add announcements, press the positive button of the newest alert dialog, fire
 * context-menu items at a chosen list position, and feed raw touches to the pull-to-refresh list.
 * Each test uses its own user name, and every query is made per user, so one test's records stay
 * out of another's asserts.
 */
package com.telvator.hca.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.telvator.hca.R;
import com.telvator.hca.TestSupport;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.manager.AnnounceManager;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.NoticeManager;
import com.telvator.widget.PullRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnounceAndCustomerScreensTest {
	/**
	 * The content is "c" plus the time, so the clipboard assert can tell exactly which row was
	 * copied.
	 */
	private static void announce(String user, long time) {
		Announce a = new Announce("t", user);
		a.setTime(time);
		a.setTitle("T");
		a.setContent("c" + time);
		AnnounceManager.getInstance().add(a);
	}

	/**
	 * Idling runs the work the click posts to the main looper, so the store and the adapter have
	 * changed before the asserts read them.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The menu info carries only the position, which is all the activity needs. The anonymous
	 * RoboMenuItem hands that info back from getMenuInfo, as a real long-press menu item would.
	 */
	private static void context(AnnounceActivity a, int id, int position) {
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		a.onContextItemSelected(new RoboMenuItem(id) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/**
	 * The event goes straight to onTouchEvent, bypassing dispatch, at x 10 with down and event
	 * times of 0.
	 */
	private static void touch(PullRefreshListView lv, int action, float y) {
		lv.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	@Test
	public void announceScreenListsPagesDeletesCopiesAndOpensSettings() {
		TestSupport.signIn("ann", "p");
		for (int i = 1; i <= 12; i++) {
			announce("ann", i);
		}
		AnnounceActivity a = Robolectric.setupActivity(AnnounceActivity.class);
		PullRefreshListView lv = a.findViewById(R.id.lv_messages);
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Twelve announcements are stored, and the first page holds the ten newest, oldest first:
		// times 3 through 12.
		assertEquals(10, adapter.getCount());
		assertEquals(3, ((Announce) adapter.getItem(0)).getTime());
		assertEquals(12, ((Announce) adapter.getItem(9)).getTime());

		lv.scrollListBy(-100000); // to the top, where the pull starts
		// A move from y 0 to y 1000 is a long pull. After idling for a second, the older page
		// (times 1 and 2) has been added in front, giving 12 rows with time 1 first.
		touch(lv, MotionEvent.ACTION_DOWN, 0);
		touch(lv, MotionEvent.ACTION_MOVE, 1000);
		touch(lv, MotionEvent.ACTION_UP, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(12, adapter.getCount());
		assertEquals(1, ((Announce) adapter.getItem(0)).getTime());

		// List positions count the pull header as 0, so position 2 is adapter row 1, the
		// announcement with time 2, whose content is c2.
		context(a, R.id.copy, 2);
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("c2", cm.getText().toString());

		// Position 1 is adapter row 0, time 1. After confirming, it is gone from both the adapter
		// and the store, so the oldest stored announcement has time 2.
		context(a, R.id.delete, 1);
		confirm();
		assertEquals(11, adapter.getCount());
		assertEquals(2, AnnounceManager.getInstance().findAll("ann").get(0).getTime());

		// The action_announce menu item opens the announcement settings screen.
		shadowOf(a).clickMenuItem(R.id.action_announce);
		assertEquals(AnnounceSettingActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void announceSettingClearsOnlyTheAccountsAnnouncements() {
		TestSupport.signIn("set", "p");
		announce("set", 1);
		announce("other", 2);
		AnnounceSettingActivity a = Robolectric.setupActivity(AnnounceSettingActivity.class);
		// The clear button asks for confirmation first; only the positive button in confirm runs
		// the clear.
		a.findViewById(R.id.ll_clear).performClick();
		confirm();
		assertTrue(AnnounceManager.getInstance().findAll("set").isEmpty());
		// The announcement stored under "other" survives, so the clear is limited to the current
		// account's user.
		assertEquals(1, AnnounceManager.getInstance().findAll("other").size());
		assertEquals("清空消息成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerScreenShowsViewsAndClearsItsNotices() {
		TestSupport.signIn("cus", "p");
		CustomerManager.getInstance().add(new Customer("cus", "Bob", "7001"));
		for (String topic : new String[] { "7001", "7002" }) {
			Notice n = new Notice(topic, "cus");
			n.setContent("x");
			NoticeManager.getInstance().add(n);
		}
		// No FROM extra is set yet, which is the case of a CustomerActivity opened directly.
		Intent intent = new Intent().putExtra(CustomerActivity.EXTRA_NAME_NUMBER, "7001");
		CustomerActivity a = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
		assertEquals("Bob", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		// Without a FROM extra, the view button starts NoticeActivity for the number, tags it with
		// this class's name as FROM, and leaves this screen open.
		a.findViewById(R.id.ll_view).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("7001", started.getStringExtra(CustomerActivity.EXTRA_NAME_NUMBER));
		assertEquals(CustomerActivity.class.getName(), started.getStringExtra(CustomerActivity.EXTRA_NAME_FROM));
		assertFalse(a.isFinishing());

		a.findViewById(R.id.ll_clear).performClick();
		confirm();
		// The clear removes the user's notices for number 7001 only; the notices for 7002 remain.
		assertTrue(NoticeManager.getInstance().findAll("cus", "7001").isEmpty());
		assertEquals(1, NoticeManager.getInstance().findAll("cus", "7002").size());

		// The same intent now says it came from NoticeActivity. The view button then only finishes
		// this screen and starts no new activity.
		intent.putExtra(CustomerActivity.EXTRA_NAME_FROM, NoticeActivity.class.getName());
		a = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
		a.findViewById(R.id.ll_view).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
