package com.prilevio.plat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the platform's times ("yyyy-MM-dd HH:mm:ss") for display. A time that does not parse is
 * shown as it came (and StringFormatLong2 gives 0).
 */
public class TimeFormatUtil {

    private static final String PLATFORM_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Date and minute, e.g. "2026-12-01 09:30". */
    public static String StringFormatDate2(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** Month, day and minute, e.g. "12-01 09:30". */
    public static String StringFormatDate3(String time) {
        return format(time, "MM-dd HH:mm");
    }

    /** Milliseconds since the epoch, or 0 when the time does not parse. */
    public static long StringFormatLong2(String time) {
        Date date = parse(time);
        // Null or unparsable input gives 0; for example, "abc" gives 0.
        return date == null ? 0 : date.getTime();
    }

    private static String format(String time, String pattern) {
        Date date = parse(time);
        // A new SimpleDateFormat is made per call because the class is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device locale.
        return date == null ? time : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String time) {
        // Null stays null, so format hands null back.
        if (time == null) {
            return null;
        }
        try {
            // Parsed in the device's time zone, so StringFormatLong2 gives different values for
            // the same text in different zones.
            return new SimpleDateFormat(PLATFORM_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
