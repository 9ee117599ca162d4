/*
 * Covers MainActivity's two lists. Recents and customers are added straight to RecentManager and
 * CustomerManager after sign-in. AsyncTasks are held back so the test can prove PushService starts
 * only after the sync work has finished. The test then checks that recents sort newest first, that
 * clicks open the right screens, that a new recent shows up after idling, and that the customer
 * tab refreshes on the ACTION_CUSTOMER_CHANGED broadcast.
 */
package com.telvator.hca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvator.hca.R;
import com.telvator.hca.TestSupport;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Customer;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.manager.CustomerManager;
import com.telvator.hca.manager.RecentManager;
import com.telvator.hca.push.receiver.PushReceiver;
import com.telvator.hca.service.PushService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsRecentsAndCustomersAndOpensTheirScreens() {
		TestSupport.signIn("demo", "demo123");
		CustomerManager.getInstance().add(new Customer("demo", "东方便利店", "1001"));
		RecentManager.getInstance().add(new Recent(1, 7, "1001", "东方便利店", "hi", 2000, Notice.getKey("1001"), "demo"));
		RecentManager.getInstance().add(new Recent(2, 8, "demo", "公告", "a", 1000, Announce.getKey("demo"), "demo"));
		// Robolectric's AsyncTask executor is redirected into this list, so tasks started during
		// setup are queued instead of run. That lets the test choose when the sync ends.
		List<Runnable> syncs = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(syncs::add);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(activity.getApplication()).peekNextStartedService()); // push waits for the sync
		// Running the queued tasks and then idling delivers their results on the main thread; only
		// after that has PushService been started.
		syncs.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		ListView recents = activity.findViewById(R.id.lv_recents);
		// Recents are sorted newest first: the notice recent at time 2000 is above the
		// announcement recent at time 1000.
		assertEquals("东方便利店", ((TextView) recents.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

		// Clicking the notice recent opens NoticeActivity for number 1001 and resets that recent's
		// unread count to 0 from the 7 it was created with.
		recents.performItemClick(recents.getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1001", intent.getStringExtra(CustomerActivity.EXTRA_NAME_NUMBER));
		assertEquals(0, RecentManager.getInstance().find(1, "demo", "1001").getUnread());
		// The announcement recent opens AnnounceActivity instead.
		recents.performItemClick(recents.getChildAt(1), 1, 1);
		assertEquals(AnnounceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The list picks up the new recent after idling, with no explicit refresh. Its time of
		// 3000 puts it at the top.
		RecentManager.getInstance().add(new Recent(1, 9, "1002", "西湖茶庄", "new", 3000, Notice.getKey("1002"), "demo"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("西湖茶庄", ((TextView) recents.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

		((android.view.ViewGroup) activity.findViewById(R.id.ll_tabs)).getChildAt(1).performClick();
		ListView customers = activity.findViewById(R.id.lv_customers);
		assertEquals(View.VISIBLE, customers.getVisibility());
		assertEquals(View.GONE, recents.getVisibility());
		assertEquals(1, customers.getCount());
		CustomerManager.getInstance().add(new Customer("demo", "西湖茶庄", "1002"));
		// The list still showed one customer before this broadcast and shows two after it.
		activity.sendBroadcast(new Intent(PushReceiver.ACTION_CUSTOMER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, customers.getCount());
		customers.performItemClick(null, 0, 0);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerActivity.class.getName(), intent.getComponent().getClassName());
		// The customer list's items are names: item 0 equals the name of the customer whose number
		// the started intent carries.
		assertEquals(customers.getItemAtPosition(0), CustomerManager.getInstance()
				.getCustomer(intent.getStringExtra(CustomerActivity.EXTRA_NAME_NUMBER)).getName());
	}
}
