/*
 * Drives NoticeActivity for one customer number. Notices are added through NoticeManager with
 * times in whole seconds, and the screen is built from an intent that names the number. The pull
 * helper scrolls to the top and sends a down, move and up gesture through dispatchTouchEvent. It
 * then idles for a second so delayed loading and animation finish. The list wraps its ArrayAdapter
 * in a HeaderViewListAdapter, so list positions and child indexes start with the header, and the
 * adapter helper unwraps it.
 */
package com.telvator.hca.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.telvator.hca.R;
import com.telvator.hca.TestSupport;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.manager.NoticeManager;
import com.telvator.hca.manager.RecentManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	@Test
	public void pagesOlderNoticesOnPullAndDeletesAfterConfirmation() {
		TestSupport.signIn("demo", "demo123");
		// The helper turns times 1 to 12 into 1000 to 12000 ms.
		for (int i = 1; i <= 12; i++) {
			NoticeManager.getInstance().add(notice("3001", "n" + i, i));
		}
		ListView list = open("3001");
		ArrayAdapter<Notice> adapter = adapter(list);
		assertEquals(10, adapter.getCount());
		// The first page holds the ten newest notices, oldest first, so n3 is row 0.
		assertEquals("n3", adapter.getItem(0).getContent());

		// A 50-pixel pull is too short to load anything. A 400-pixel pull loads the last two, n1
		// and n2, and toasts that count. A third pull finds nothing older and shows the no-more
		// toast.
		pull(list, 50);
		assertEquals(10, adapter.getCount());
		pull(list, 400);
		assertEquals(12, adapter.getCount());
		assertEquals("n1", adapter.getItem(0).getContent());
		assertEquals("共刷新了2条消息", ShadowToast.getTextOfLatestToast());
		pull(list, 400);
		assertEquals(12, adapter.getCount());
		assertEquals("没有更多的消息啦", ShadowToast.getTextOfLatestToast());

		list.setSelection(0);
		idle();
		// Child 0 is the pull header, so child 2 is n2.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_new).getVisibility()); // n2 is read
		// The long click opens an item menu, and its first entry is delete. Delete then opens a
		// separate confirmation dialog, and only its positive button removes the notice.
		list.getChildAt(2).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // delete
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<Notice> left = NoticeManager.getInstance().findAll("demo", "3001");
		assertEquals(11, left.size());
		// Once n2 is removed, n3 follows n1 in both the store and the adapter.
		assertEquals("n3", left.get(1).getContent());
		assertEquals(11, adapter.getCount());
		assertEquals("n3", adapter.getItem(1).getContent());
	}

	@Test
	public void followsNewNoticesOfItsCustomerAndReadsItsRecent() {
		TestSupport.signIn("demo", "demo123");
		ArrayAdapter<Notice> adapter = adapter(open("3002"));
		NoticeManager.getInstance().add(notice("3002", "a", 1));
		NoticeManager.getInstance().add(notice("3003", "b", 2));
		// Notice b belongs to 3003, so it never reaches this adapter.
		assertEquals(1, adapter.getCount());
		Recent recent = new Recent(1, 1, "3002", "t", "a", 1, Notice.getKey("3002"), "demo");
		RecentManager.getInstance().add(recent);
		// The Recent object that was added is itself read back with an unread count of 0, so the
		// open screen acted on that same instance.
		assertEquals(0, recent.getUnread());
	}

	private static ListView open(String number) {
		// Touch mode is set before the activity is built, so its views start as they would after
		// real finger input.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)
				.putExtra(CustomerActivity.EXTRA_NAME_NUMBER, number);
		return Robolectric.buildActivity(NoticeActivity.class, intent).setup().get().findViewById(R.id.lv_messages);
	}

	@SuppressWarnings("unchecked")
	private static ArrayAdapter<Notice> adapter(ListView list) {
		// The list wraps its adapter because of the pull header, so the wrapped ArrayAdapter is
		// unwrapped to reach the rows.
		return (ArrayAdapter<Notice>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static Notice notice(String number, String content, long time) {
		Notice notice = new Notice(number, "demo");
		notice.setContent(content);
		// The helper takes seconds and stores milliseconds.
		notice.setTime(time * 1000);
		return notice;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setSelection(0) brings the list to the top, where a pull can start. The gesture runs from y
	 * 10 to y 10 plus dy, at event times 0, 10 and 20 ms. idleFor lets delayed work scheduled
	 * within that second run.
	 */
	private static void pull(ListView list, int dy) {
		list.setSelection(0);
		idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
