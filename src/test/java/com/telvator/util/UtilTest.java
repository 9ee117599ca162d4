package com.telvator.util;

import static org.junit.Assert.assertEquals;

import com.telvator.hca.util.DateTime;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class UtilTest {
	private static final long HOUR = 3600000, DAY = 24 * HOUR;

	private static void assertSet(List<Integer> actual, Integer... expected) {
		assertEquals(expected.length, actual.size());
		assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>(actual));
	}

	@Test
	public void listsUniteIntersectAndMinus() {
		assertSet(ListUtils.union(Arrays.asList(1, 2, 2), Arrays.asList(2, 3)), 1, 2, 3);
		assertSet(ListUtils.intersect(Arrays.asList(1, 2, 2, 3), Arrays.asList(3, 2, 4)), 2, 3);
		assertEquals(Arrays.asList(1, 3), ListUtils.minus(Arrays.asList(1, 2, 3), Arrays.asList(2, 4)));
		assertEquals(Arrays.asList(1, 2), ListUtils.minus(Arrays.asList(1, 2, 2), Arrays.asList(3)));
	}

	@Test
	public void timestampsNameTheDayPart() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // days start at local midnight
		try {
			Calendar midnight = Calendar.getInstance();
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			midnight.set(Calendar.MILLISECOND, 0);
			long today = midnight.getTimeInMillis();
			assertEquals("凌晨 06:59", DateTime.getTimestamp(today + 7 * HOUR - 60000));
			assertEquals("上午 07:00", DateTime.getTimestamp(today + 7 * HOUR));
			assertEquals("上午 11:59", DateTime.getTimestamp(today + 12 * HOUR - 60000));
			assertEquals("下午 12:00", DateTime.getTimestamp(today + 12 * HOUR));
			assertEquals("下午 05:59", DateTime.getTimestamp(today + 18 * HOUR - 60000));
			assertEquals("晚上 06:00", DateTime.getTimestamp(today + 18 * HOUR));
			assertEquals("昨天 23:30", DateTime.getTimestamp(today - HOUR / 2));
			assertEquals("昨天 00:00", DateTime.getTimestamp(today - DAY));
			assertEquals("11月15日 06:13", DateTime.getTimestamp(1700000000000L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
