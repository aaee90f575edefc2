package mobi.rennovik.ezweather;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sets the local time of day that the app's Calendar reads, by moving the default time zone.
 */
public final class LocalClock {
    private static TimeZone saved;

    /** From now on, local time reads hour:minute:01 and goes on from there. */
    public static void at(int hour, int minute) {
        if (saved == null) saved = TimeZone.getDefault();
        long day = 24 * 3600 * 1000L;
        long utcOfDay = Math.floorMod(System.currentTimeMillis(), day);
        long offset = (hour * 60L + minute) * 60000L + 1000 - utcOfDay;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    public static void reset() {
        if (saved != null) TimeZone.setDefault(saved);
        saved = null;
    }
}
