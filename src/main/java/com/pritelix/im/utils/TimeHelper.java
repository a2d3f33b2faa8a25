/*
 * Produces and interprets the app's time texts. The get* producers format the current time. The
 * display methods pass their input through parse, which chooses a format by digit count or tries
 * the dash and slash patterns, and then render it relative to local midnight from startOfToday.
 * Formatters use Locale.CHINA and the device time zone. Unreadable input never throws; the display
 * methods return it unchanged, with null as an empty string.
 */
package com.pritelix.im.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts. Message and conversation times are numbers in the form yyyyMMddHHmmss
 * (getTime24, e.g. 20170512102030); posts use "yyyy-MM-dd HH:mm:ss" (getTime). The display
 * methods read either form, and also millisecond or second timestamps and yyyyMMdd dates.
 */
public class TimeHelper {

    private static final String PATTERN_24 = "yyyyMMddHHmmss";
    private static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Tried longest first, because SimpleDateFormat.parse(String) stops after a matching prefix:
     * trying "yyyy-MM-dd" first would accept "2017-05-12 10:20:30" and drop the time.
     */
    private static final String[] TEXT_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"
    };
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, which runs from 0 for Sunday to 6 for Saturday.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** The current time as yyyyMMddHHmmss digits, e.g. "20170512102030" (parsed with Long.parseLong). */
    public static String getTime24() {
        return format(new Date(), PATTERN_24);
    }

    /** The current time for history requests, in the same yyyyMMddHHmmss form as getTime24. */
    public static String getTime24ForHistortory() {
        return format(new Date(), PATTERN_24);
    }

    /** The current time in milliseconds as digits. */
    public static String getHeadTimes() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss"; its first 10 characters are the date. */
    public static String getTime() {
        return format(new Date(), PATTERN_FULL);
    }

    /** Milliseconds since 1970 of a time text in any supported form, or 0 when it can't be read. */
    public static long getTime(String time) {
        Date date = parse(time);
        return date == null ? 0 : date.getTime();
    }

    /** A time as "yyyy-MM-dd HH:mm"; an unreadable text is returned unchanged. */
    public static String getTimeRule2(String time) {
        Date date = parse(time);
        return date == null ? safe(time) : format(date, "yyyy-MM-dd HH:mm");
    }

    /** A notice time as "yyyy-MM-dd HH:mm"; an unreadable text is returned unchanged. */
    public static String getSundayTime(String time) {
        Date date = parse(time);
        return date == null ? safe(time) : format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * A chat time relative to today: "HH:mm" today, "昨天 HH:mm" yesterday, the week day and
     * "HH:mm" within the last week, "MM月dd日 HH:mm" this year and "yyyy年MM月dd日 HH:mm" before.
     */
    public static String getTimeState(String time) {
        Date date = parse(time);
        if (date == null) {
            return safe(time);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = startOfToday();
        long dayStart = today.getTimeInMillis();
        long t = date.getTime();
        String hm = format(date, "HH:mm");
        // Any time after midnight, including a future one, shows only the hour and minute.
        if (t >= dayStart) {
            return hm;
        }
        // Days are fixed 24-hour spans back from midnight. With today starting at 00:00 on May 12,
        // everything from 00:00 on May 11 shows as 昨天.
        if (t >= dayStart - 24 * HOUR) {
            return "昨天 " + hm;
        }
        // This branch covers two to six days back, so a week-day name never matches today's; a
        // time seven days back falls through to the date forms.
        if (t >= dayStart - 6 * 24 * HOUR) {
            return WEEK_DAYS[then.get(Calendar.DAY_OF_WEEK) - 1] + " " + hm;
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format(date, "MM月dd日 HH:mm");
        }
        return format(date, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * A post time relative to now: "刚刚" under a minute, "N分钟前" under an hour, "N小时前" earlier
     * today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year and "yyyy-MM-dd" before.
     */
    public static String getTheTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return safe(time);
        }
        long now = System.currentTimeMillis();
        long t = date.getTime();
        long diff = now - t;
        Calendar today = startOfToday();
        long dayStart = today.getTimeInMillis();
        // The minute and hour tests use elapsed time, so they take precedence across midnight: at
        // 00:30, a time 40 minutes earlier gives "40分钟前", not 昨天. A future time gives 刚刚 because
        // diff is negative.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (t >= dayStart) {
            // Whole hours, rounded down: 90 minutes earlier today gives "1小时前".
            return (diff / HOUR) + "小时前";
        }
        if (t >= dayStart - 24 * HOUR) {
            return "昨天 " + format(date, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd");
    }

    /** Milliseconds as "mm:ss", e.g. 75000 gives "01:15"; negative values give "00:00". */
    public static String parseMMSS(int millis) {
        // Minutes are not capped at 59, so 3,600,000 ms gives "60:00".
        int seconds = millis < 0 ? 0 : millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Local midnight today, the reference point for the today, yesterday and week tests.
     */
    private static Calendar startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * A new SimpleDateFormat for each call, because that class is not thread-safe and no instance
     * is shared here.
     */
    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String safe(String time) {
        return time == null ? "" : time;
    }

    /**
     * Reads yyyyMMddHHmmss (14 digits), yyyyMMddHHmmssSSS (17), yyyyMMddHHmm (12), yyyyMMdd (8),
     * millisecond (13) or second (10) timestamps, and "yyyy-MM-dd HH:mm:ss"-like texts. Null when
     * the text is none of these.
     */
    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        String s = time.trim();
        if (s.length() == 0) {
            return null;
        }
        // Digit-only text is decided by its length alone and never reaches the text patterns:
        // "20170512" is a date, while "1494555630" is read as seconds.
        if (isDigits(s)) {
            switch (s.length()) {
                case 14:
                    return parseStrict(s, PATTERN_24);
                case 17:
                    return parseStrict(s, "yyyyMMddHHmmssSSS");
                case 12:
                    return parseStrict(s, "yyyyMMddHHmm");
                case 8:
                    return parseStrict(s, "yyyyMMdd");
                case 10:
                    // Ten digits are seconds since 1970, converted to milliseconds.
                    return new Date(Long.parseLong(s) * 1000L);
                case 13:
                    return new Date(Long.parseLong(s));
                default:
                    return null;
            }
        }
        for (String pattern : TEXT_PATTERNS) {
            try {
                // These patterns are lenient, so out-of-range fields roll over; month 13 moves
                // into the next year.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        return null;
    }

    private static Date parseStrict(String s, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict parsing rejects impossible fields, so "20171301102030" gives null instead of
        // rolling into the next year.
        format.setLenient(false);
        try {
            return format.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
