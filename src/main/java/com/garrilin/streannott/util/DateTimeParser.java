package com.garrilin.streannott.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time spans in milliseconds and the date texts of the screens, in the default locale and time
 * zone. Each parseStartTime method is named after its pattern: AMPM means a 12-hour clock with the
 * AM/PM marker.
 */
public class DateTimeParser {

    private static final long MILLIS_IN_HOUR = 60L * 60L * 1000L;

    public static long hours(int hours) {
        return hours * MILLIS_IN_HOUR;
    }

    /**
     * A null number of hours counts as none.
     */
    public static long millisecondsFromHours(Long hours) {
        return hours == null ? 0 : hours * MILLIS_IN_HOUR;
    }

    /**
     * e.g. "Monday, March 04".
     */
    public static String parseStartTimeEEEEMMMMdd(long time) {
        return format("EEEE, MMMM dd", time);
    }

    /**
     * e.g. "08:30 PM".
     */
    public static String parseStartTimeHHmmAMPM(long time) {
        return format("hh:mm a", time);
    }

    /**
     * e.g. "2024-03-04".
     */
    public static String parseStartTimeyyyyMMdd(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * e.g. "2024-03-04 20:30".
     */
    public static String parseStartTimeyyyyMMddHHmm(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * e.g. "2024-03-04 08:30 PM".
     */
    public static String parseStartTimeyyyyMMddHHmmAMPM(long time) {
        return format("yyyy-MM-dd hh:mm a", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
