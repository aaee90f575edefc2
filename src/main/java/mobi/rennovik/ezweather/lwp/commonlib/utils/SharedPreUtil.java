/*
 * Reads and writes a few values in one private preference file: booleans and longs under keys the
 * caller chooses, and an int under a fixed key. Each accessor reopens the file by name, so all of
 * them share one store.
 */
package mobi.rennovik.ezweather.lwp.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallpaper's own activity bookkeeping, kept in the "lwp_common" preference file.
 */
public class SharedPreUtil {

    private static final String SP_NAME = "lwp_common";
    private static final String ACTIVE_HOUR = "active_hour";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getHaveSend(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * following get already sees the new value.
     */
    public static void putHaveSend(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getWallActiveSendTime(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putWallActiveSendTime(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Returns 0 when no hour has been stored yet.
     */
    public static int getActiveHour(Context context) {
        return getPreferences(context).getInt(ACTIVE_HOUR, 0);
    }

    public static void setActiveHour(Context context, int hour) {
        getPreferences(context).edit().putInt(ACTIVE_HOUR, hour).apply();
    }
}
