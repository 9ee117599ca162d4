/*
 * Formats epoch milliseconds as Chinese-locale display strings and tests whether a time falls on
 * today or yesterday. Both tests compare day numbers from getLocalDay, which adds the default time
 * zone's offset before dividing by the length of a day. getTimestamp uses those tests to choose
 * between a short format and a dated one.
 */
package com.telvator.hca.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTime {

    private static final long MILLIS_OF_DAY = 86400000;

    public static String getTimestamp(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(time);

        String format;
        // Today's times use the 12-hour hh clock with a prefix chosen by hour range: 0–6, 7–11,
        // 12–17 and 18–23. For example, 20:15 prints as 08:15 after the prefix for hours above 17.
        if (isToday(time)) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour > 17) {
                format = "晚上 hh:mm";
            }
            else if (hour >= 0 && hour <= 6) {
                format = "凌晨 hh:mm";
            }
            else if (hour > 11 && hour <= 17) {
                format = "下午 hh:mm";
            }
            else {
                format = "上午 hh:mm";
            }
        }
        else if (isYesterday(time)) {
            format = "昨天 HH:mm";
        }
        else {
            format = "M月d日 HH:mm";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(calendar.getTime());
    }

    public static String getLongTimestamp(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(time);
        return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(calendar.getTime());
    }

    public static String getBirthdayTimestamp(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(time);
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(calendar.getTime());
    }

    public static boolean isToday(long time) {
        long now = System.currentTimeMillis();
        long day = getLocalDay(time);
        long nowDay = getLocalDay(now);
        return day == nowDay;
    }

    public static boolean isYesterday(long time) {
        long now = System.currentTimeMillis();
        long day = getLocalDay(time);
        long nowDay = getLocalDay(now);
        // Yesterday means exactly one local day number before now; for example, day 19000 matches
        // when now is day 19001.
        return day + 1 == nowDay;
    }

    /**
     * Days are counted from local midnight, as the formats show the local time.
     */
    private static long getLocalDay(long time) {
        // Example with an offset of +8 hours (28,800,000 ms): time 57,600,000 gives 86,400,000 /
        // 86,400,000 = 1, the second local day, although in UTC it is still day 0.
        return (time + TimeZone.getDefault().getOffset(time)) / MILLIS_OF_DAY;
    }
}
