/*
 * Formats epoch milliseconds with a caller-given pattern, such as ymd, using US-locale symbols and
 * the default time zone.
 */
package com.renrafen.amberutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String ymd = "yyyy-MM-dd";

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
