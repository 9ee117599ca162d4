/*
 * Pins the query, read-flag and delete rules of AnnounceDao and NoticeDao on Robolectric's
 * application database. Helpers add rows with chosen users, topics and times and return the stored
 * object, so a test can later update or delete that same object. times and read print a list as
 * its times or as r and u letters, which keeps the asserts to one string each. Rows from other
 * users and topics are always added too, to show each query keeps to its own.
 */
package com.telvator.hca.dao;

import static org.junit.Assert.*;

import com.telvator.hca.bean.Announce;
import com.telvator.hca.bean.Message;
import com.telvator.hca.bean.Notice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
	private final AnnounceDao announces = new AnnounceDao(RuntimeEnvironment.getApplication());
	private final NoticeDao notices = new NoticeDao(RuntimeEnvironment.getApplication());

	/**
	 * The returned object is the one later passed to updateUnread or delete.
	 */
	private Announce announce(String user, long time) {
		Announce a = new Announce("t", user);
		a.setTime(time);
		a.setTitle("T");
		a.setContent("c");
		announces.add(a);
		return a;
	}

	private Notice notice(String user, String topic, long time) {
		Notice n = new Notice(topic, user);
		n.setTime(time);
		n.setContent("c");
		notices.add(n);
		return n;
	}

	private static String times(List<? extends Message> list) {
		List<Long> times = new ArrayList<>();
		for (Message m : list) {
			times.add(m.getTime());
		}
		return times.toString();
	}

	/**
	 * Each message becomes r when read and u when unread, in list order.
	 */
	private static String read(List<? extends Message> list) {
		StringBuilder sb = new StringBuilder();
		for (Message m : list) {
			sb.append(m.isReaded() ? 'r' : 'u');
		}
		return sb.toString();
	}

	@Test
	public void pagesStartAtTheNewestAndReadOldestFirst() {
		// Rows go in out of order. The pb rows and pa's topic 2 row must never appear in the pa
		// topic 1 queries.
		for (long t : new long[] { 3, 1, 5, 2, 4 }) {
			announce("pa", t);
			notice("pa", "1", t);
		}
		announce("pb", 6);
		notice("pb", "1", 6);
		notice("pa", "2", 7);
		// findAll(user, count, offset) counts the offset back from the newest row and returns the
		// page oldest first. Offset 0 with count 2 takes 5 and 4 and gives [4, 5]; offset 4 leaves
		// only [1].
		assertEquals("[4, 5]", times(announces.findAll("pa", 2, 0)));
		assertEquals("[2, 3]", times(announces.findAll("pa", 2, 2)));
		assertEquals("[1]", times(announces.findAll("pa", 2, 4)));
		assertEquals("[4, 5]", times(notices.findAll("pa", "1", 2, 0)));
		assertEquals("[2, 3]", times(notices.findAll("pa", "1", 2, 2)));
		assertEquals("[1]", times(notices.findAll("pa", "1", 2, 4)));
	}

	@Test
	public void unreadFlagsRoundTrip() {
		Announce a = announce("ua", 1);
		announce("ua", 2);
		announce("ub", 3);
		a.isReaded(true);
		// Updating one object writes only that row's flag, so only the row with time 1 reads as r.
		announces.updateUnread(a);
		assertEquals("ru", read(announces.findAll("ua", 10, 0)));
		// The bulk form sets every row of the user: true leaves them read, false leaves them
		// unread. The ub rows are never touched.
		announces.updateUnread("ua", true);
		assertEquals("rr", read(announces.findAll("ua", 10, 0)));
		assertEquals("u", read(announces.findAll("ub")));
		announces.updateUnread("ua", false);
		assertEquals("uu", read(announces.findAll("ua")));

		Notice n = notice("ua", "1", 1);
		notice("ua", "1", 2);
		notice("ua", "2", 3);
		notice("ub", "1", 4);
		n.isReaded(true);
		notices.updateUnread(n);
		assertEquals("ru", read(notices.findAll("ua", "1", 10, 0)));
		// The notice bulk form works per user and topic, so topic 2 and user ub stay unread.
		notices.updateUnread("ua", "1", true);
		assertEquals("rr", read(notices.findAll("ua", "1")));
		assertEquals("u", read(notices.findAll("ua", "2")));
		assertEquals("u", read(notices.findAll("ub", "1")));
		notices.updateUnread("ua", "1", false);
		assertEquals("uu", read(notices.findAll("ua", "1", 10, 0)));
	}

	@Test
	public void deletesStayWithinTheUser() {
		Announce a = announce("da", 1);
		announce("da", 2);
		announce("db", 3);
		// delete returns true and removes only that one row.
		assertTrue(announces.delete(a));
		assertEquals("[2]", times(announces.findAll("da")));
		assertTrue(announces.deleteAll("da"));
		assertTrue(announces.findAll("da").isEmpty());
		assertEquals("[3]", times(announces.findAll("db")));

		Notice n = notice("da", "1", 1);
		notice("da", "1", 2);
		notice("da", "2", 3);
		notice("db", "1", 4);
		assertTrue(notices.delete(n));
		assertEquals("[2]", times(notices.findAll("da", "1")));
		// deleteAll(user, topic) clears one topic, while deleteAll(user) below clears every topic
		// of that user; db's row survives both.
		assertTrue(notices.deleteAll("da", "1"));
		assertTrue(notices.findAll("da", "1").isEmpty());
		assertEquals("[3]", times(notices.findAll("da", "2")));
		assertTrue(notices.deleteAll("da"));
		assertTrue(notices.findAll("da", "2").isEmpty());
		assertEquals("[4]", times(notices.findAll("db", "1")));
	}
}
