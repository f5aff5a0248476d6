package com.norrotra.jihequan.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class TimeHelper {

    private final static DateTimeFormatter FORMAT_ISO = ISODateTimeFormat
            .dateTime();

    private final static DateTimeFormatter FORMAT_YYYYMMDD = DateTimeFormat
            .forPattern("yyyy/MM/dd");

    private final static DateTimeFormatter FORMAT_MMDD = DateTimeFormat
            .forPattern("MM/dd");

    private final static DateTimeFormatter FORMAT_NORMAL = DateTimeFormat
            .forPattern("yyyy-MM-dd HH:mm:ss");

    private static final String FORMAT_MINUTES_AGO = "%d分钟前";
    private static final String FORMAT_HOURS_AGO = "%d小时前";
    private static final String FORMAT_DAYS_AGO = "%d天前";

    /**
     * Parse ISO DateTime
     *
     * @param isoDateTime ISO 格式日期
     * @return DateTime
     */
    public static DateTime parseISODateTime(String isoDateTime) {

        // Joda throws IllegalArgumentException when the input does not fully match the ISO
        // date-time pattern.
        return FORMAT_ISO.parseDateTime(isoDateTime);
    }

    /**
     *  Format Normal 格式 => 刚刚，20XX年，日期
     *
     * @param dataTime 时间字符串
     * @return String
     */
    @Deprecated
    public static String buildTimeNormal(String dataTime) {

        return buildTimeAgo(FORMAT_NORMAL.parseDateTime(dataTime));
    }

    /**
     * Format ISO 格式 => 刚刚，20XX年，日期
     *
     * @param isoDateTime ISO 格式日期
     * @return String
     */
    public static String buildTimeAgo(String isoDateTime) {

        return buildTimeAgo(parseISODateTime(isoDateTime));
    }

    /**
     * 格式化时间 => 刚刚，20XX年，日期
     *
     * @param dateTime DateTime
     * @return String
     */
    public static String buildTimeAgo(DateTime dateTime) {

        DateTime now = DateTime.now();
        // Each Period getter returns only its own field, not a total. For example, 2 hours 30
        // minutes gives hours=2 and "2小时前". Whole weeks have a field of their own, so they are
        // counted into the days: 10 days gives weeks=1, days=3 and "10天前".
        Period period = new Period(dateTime, now);
        int minutes = period.getMinutes();
        int hours = period.getHours();
        int days = period.getWeeks() * 7 + period.getDays();
        int months = period.getMonths();
        int years = period.getYears();

        // Checks run from the largest unit down, so the first non-zero unit decides the text.
        if (years >= 1) {
            return dateTime.toString(FORMAT_YYYYMMDD);
        }
        if (months >= 1) {
            return dateTime.toString(FORMAT_MMDD);
        }
        if (days >= 1) {
            return String.format(FORMAT_DAYS_AGO, days);
        }
        if (hours >= 1) {
            return String.format(FORMAT_HOURS_AGO, hours);
        }
        if (minutes >= 1) {
            return String.format(FORMAT_MINUTES_AGO, minutes);
        }
        // Also reached when dateTime is in the future, because every field is then zero or
        // negative.
        return "刚刚";
    }

    /**
     * millis to DateTime
     *
     * @param millis long
     * @return DateTime
     */
    public static DateTime fromTimeMillis(long millis) {
        // Uses the device's default time zone.
        return new DateTime(millis, DateTimeZone.getDefault());
    }

}
