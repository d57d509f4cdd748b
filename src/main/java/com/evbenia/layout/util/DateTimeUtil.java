/*
 * Converts between Unix seconds, the server's date-time text and display text. Each call makes a
 * new US-locale SimpleDateFormat, because instances keep parse state and are not meant to be
 * shared between threads.
 */
package com.evbenia.layout.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /** The server's date-time format, e.g. a pay record's finish time. */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The format the SDK shows dates in (as PayRecordAdapter does). */
    private static final String DISPLAY_PATTERN = "yyyy.MM.dd HH:mm:ss";

    /**
     * @param seconds a Unix time in seconds, such as a voucher's end time
     */
    public static String formatTimestamp(long seconds) {
        // Multiplying by 1000L uses long arithmetic, so large second values convert to
        // milliseconds without int overflow; the text uses the device's time zone.
        return formatDate(new Date(seconds * 1000L), DISPLAY_PATTERN);
    }

    /**
     * @return the date of a "yyyy-MM-dd HH:mm:ss" text in the local zone, or null if it is not one
     */
    public static Date parseDateTime(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed before parsing; on failure the stack trace is
            // printed.
            return new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the date in the given pattern, or "" for no date
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
