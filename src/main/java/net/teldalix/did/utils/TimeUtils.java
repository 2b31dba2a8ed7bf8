/*
 * Formats the current moment in the default time zone, to the millisecond, with US-locale digits.
 */
package net.teldalix.did.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private TimeUtils() {
    }

    public static String getFormattedCurrentDateAndTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
