/*
 * Parses, reformats and compares dates with SimpleDateFormat in the CHINA locale, creating a new
 * formatter on each call. Calendar days are counted by moving both dates to local midnight before
 * subtracting.
 */
package com.caldario.epaper.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式与天数计算
 */
public class DateFormatUtils {

    /**
     * 按格式解析日期, 无法解析时为 null
     */
    public static Date parseDate(String pattern, String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 把 fromPattern 格式的日期转成 toPattern 格式, 无法解析时原样返回
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        Date d = parseDate(fromPattern, date);
        return d == null ? date : new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
    }

    /**
     * 两个日期相差的天数(按日历日, end 在 start 之前时为负)。任一为 null 时为 0
     */
    public static int daysBetween(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        long s = startOfDay(start);
        long e = startOfDay(end);
        // Rounding absorbs daylight-saving days: two midnights 23 hours apart give 0.958, which
        // rounds to 1 day.
        return (int) Math.round((e - s) / (24d * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        // Uses the default time zone, so the day boundaries, and with them the count, follow the
        // device setting.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
