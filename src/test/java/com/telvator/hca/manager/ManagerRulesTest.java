package com.telvator.hca.manager;

import static org.junit.Assert.*;

import com.telvator.hca.TestSupport;
import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Notice;
import com.telvator.hca.bean.Recent;
import com.telvator.hca.dao.RecentDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest {
	private static final long DAY = 86400000L;
	private final List<String> events = new ArrayList<>();

	private static Recent recent(String key, String text, long time) {
		return new Recent(1, 0, "t", "title", text, time, key, "rm");
	}

	private static Notice notice(String user, String topic) {
		Notice n = new Notice(topic, user);
		n.setContent("c");
		NoticeManager.getInstance().add(n);
		return n;
	}

	private static Announce announce() {
		Announce a = new Announce("t", "ev");
		a.setTitle("T");
		a.setContent("c");
		AnnounceManager.getInstance().add(a);
		return a;
	}

	private static Recent stored(String key) {
		for (Recent r : new RecentDao(RuntimeEnvironment.getApplication()).findAll("rm")) {
			if (r.getKey().equals(key)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void recentsAddMergeReadAndRemove() {
		TestSupport.signIn("rm", "p");
		RecentManager manager = RecentManager.getInstance();
		manager.addListener(r -> events.add(r.getText() + r.getUnread()));
		Recent r = recent("k@Notice", "a", 1);
		manager.add(r);
		assertEquals(1, stored("k@Notice").getUnread());

		manager.update(recent("k@Notice", "b", 2));
		assertEquals(2, r.getUnread());
		assertEquals("b", stored("k@Notice").getText());
		assertEquals(2, stored("k@Notice").getUnread());

		manager.updateRead(r);
		assertEquals(0, stored("k@Notice").getUnread());

		manager.remove(r);
		assertFalse(manager.getRecents().contains(r));
		assertNull(stored("k@Notice"));
		assertEquals(Arrays.asList("a1", "b2", "b0", "b0"), events);

		manager.add(new Recent(1, 0, "8002", "title", "c", 3, Notice.getKey("8002"), "rm"));
		manager.remove("rm", "8002"); // the account and the customer's number, as the sync passes them
		assertNull(manager.find(1, "rm", "8002"));
		assertNull(stored(Notice.getKey("8002")));
	}

	@Test
	public void recentsMatchByKeyAndSortNewestFirst() {
		Recent keyless = new Recent();
		assertNotEquals(keyless, keyless);
		assertNotEquals(new Recent(), keyless);
		assertEquals(recent("k", "a", 1), recent("k", "b", 2));
		assertNotEquals(recent("k", "a", 1), recent("j", "a", 1));

		long now = System.currentTimeMillis();
		List<Recent> list = Arrays.asList(recent("a", "old", now - 30 * DAY), recent("b", "new", now),
				recent("c", "mid", now - DAY));
		Collections.sort(list);
		assertEquals("new", list.get(0).getText());
		assertEquals("mid", list.get(1).getText());
		assertEquals("old", list.get(2).getText());
	}

	@Test
	public void deletingTheLatestNoticeDropsItsRecent() {
		TestSupport.signIn("rf", "p");
		RecentManager manager = RecentManager.getInstance();
		Notice older = notice("rf", "8001");
		Notice latest = notice("rf", "8001");
		Recent r = new Recent(1, latest.getId(), "8001", "t", "c", 1, Notice.getKey("8001"), "rf");
		manager.add(r);
		assertSame(r, manager.find(1, "rf", "8001"));
		NoticeManager.getInstance().delete(older);
		assertSame(r, manager.find(1, "rf", "8001"));
		NoticeManager.getInstance().delete(latest);
		assertNull(manager.find(1, "rf", "8001"));
	}

	@Test
	public void managersTellListenersAfterTheDaoChanged() {
		AnnounceManager announces = AnnounceManager.getInstance();
		NoticeManager notices = NoticeManager.getInstance();
		AnnounceManager.AnnounceListener al = new AnnounceManager.AnnounceListener() {
			public void onAdded(Announce a) {
				events.add("added" + announces.findAll("ev").size());
			}

			public void onDeleted(Announce a) {
				events.add("deleted" + announces.findAll("ev").size());
			}

			public void onDeletedAll(String user) {
				events.add("all " + user + announces.findAll(user).size());
			}
		};
		NoticeManager.NoticeListener nl = new NoticeManager.NoticeListener() {
			public void onAdded(Notice n) {
				events.add("added" + notices.findAll("ev", "1").size());
			}

			public void onDeleted(Notice n) {
				events.add("deleted" + notices.findAll("ev", "1").size());
			}

			public void onDeletedAll(String user, String topic) {
				events.add("all " + user + topic + notices.findAll(user, topic).size());
			}
		};
		announces.addListener(al);
		notices.addListener(nl);
		Announce a = announce();
		announce();
		announces.delete(a);
		announces.deleteAll("ev");
		Notice n = notice("ev", "1");
		notice("ev", "1");
		notices.delete(n);
		notices.deleteAll("ev", "1");
		assertEquals(Arrays.asList("added1", "added2", "deleted1", "all ev0",
				"added1", "added2", "deleted1", "all ev10"), events);

		announces.removeListener(al);
		notices.removeListener(nl);
		announces.delete(announce());
		announces.deleteAll("ev");
		notices.delete(notice("ev", "1"));
		notices.deleteAll("ev", "1");
		assertEquals(8, events.size());
	}
}
