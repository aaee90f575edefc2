/*
 * Static getters and setters for the blue-light filter's state in the private "bluray_filter"
 * preference file: switches, the timer window's hours and minutes, the filter and dimming
 * strengths, the dimmer service's last action, one-way flags and several timestamps. Writes go
 * through small helpers that apply() one value each. The notification switch is kept in
 * LockerPreferences instead. Each getter returns a fixed default until its setter runs, and the
 * time setters record the current clock rather than taking a value.
 */
package com.renrafen.blurayfilterlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrafen.amberutils.LockerPreferences;

/**
 * The blue-light filter's settings and bookkeeping, kept in the "bluray_filter" preference file.
 */
public class BlurayPreference {

    private static final String SP_NAME = "bluray_filter";
    private static final String BLUE_STATUS = "blue_status";
    private static final String TIMER_STATUS = "timer_status";
    private static final String TIMER_ON_HOUR = "timer_on_hour";
    private static final String TIMER_ON_MINUTE = "timer_on_minute";
    private static final String TIMER_OFF_HOUR = "timer_off_hour";
    private static final String TIMER_OFF_MINUTE = "timer_off_minute";
    private static final String BLUE_NUMBER = "blue_number";
    private static final String LIGHT_NUMBER = "light_number";
    private static final String SCREEN_DIMMER_SERVICE_STATUS = "screen_dimmer_service_status";
    private static final String BLUE_GUIDE = "blue_guide";
    private static final String HAVE_OPEN_BLURAY = "have_open_bluray";
    private static final String LAST_START_TIME = "last_start_time";
    private static final String LAST_SCREEN_ON_TIME = "last_screen_on_time";
    private static final String LAST_BLUE_PUSH_TIME_ONE = "last_blue_push_time_one";
    private static final String LAST_BLUE_PUSH_TIME_TWO = "last_blue_push_time_two";
    private static final String NIGHT_BLUE_PUSH = "night_blue_push";
    private static final String DAWN_BLUE_PUSH = "dawn_blue_push";

    /**
     * Fetches the file on every call and keeps no instance state, so every method is static and
     * needs only a Context.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * Stamps the key with wall-clock epoch milliseconds at the moment of the call, which is why
     * the set...Time methods take no time argument.
     */
    private static void putNow(Context context, String key) {
        sp(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static boolean getBlueOpenStatus(Context context) {
        // Reads as off until setBlueOpenStatus has stored a value.
        return sp(context).getBoolean(BLUE_STATUS, false);
    }

    public static void setBlueOpenStatus(Context context, boolean open) {
        putBoolean(context, BLUE_STATUS, open);
    }

    /**
     * The same setting as LockerPreferences' notification status.
     */
    public static boolean getNotificationOpenStatus(Context context) {
        return LockerPreferences.getNotificationOpenStatus(context);
    }

    public static void setNotificationOpenStatus(Context context, boolean open) {
        LockerPreferences.setNotificationOpenStatus(context, open);
    }

    public static boolean getTimerOpenStatus(Context context) {
        return sp(context).getBoolean(TIMER_STATUS, false);
    }

    public static void setTimerOpenStatus(Context context, boolean open) {
        putBoolean(context, TIMER_STATUS, open);
    }

    /**
     * The timer window runs from 22:00 to 07:00 until the user picks other times.
     */
    public static int getTimerOnHour(Context context) {
        return sp(context).getInt(TIMER_ON_HOUR, 22);
    }

    /**
     * Stored as given with no range check; callers must pass hours in 0..23 and minutes in 0..59.
     */
    public static void setTimerOnHour(Context context, int hour) {
        putInt(context, TIMER_ON_HOUR, hour);
    }

    public static int getTimerOnMinute(Context context) {
        return sp(context).getInt(TIMER_ON_MINUTE, 0);
    }

    public static void setTimerOnMinute(Context context, int minute) {
        putInt(context, TIMER_ON_MINUTE, minute);
    }

    public static int getTimerOffHour(Context context) {
        // With the defaults, the off time 07:00 comes earlier in the day than the on time 22:00,
        // so the default window spans midnight.
        return sp(context).getInt(TIMER_OFF_HOUR, 7);
    }

    public static void setTimerOffHour(Context context, int hour) {
        putInt(context, TIMER_OFF_HOUR, hour);
    }

    public static int getTimerOffMinute(Context context) {
        return sp(context).getInt(TIMER_OFF_MINUTE, 0);
    }

    public static void setTimerOffMinute(Context context, int minute) {
        putInt(context, TIMER_OFF_MINUTE, minute);
    }

    /**
     * The filter's strength, 0..100.
     */
    public static float getBlueNumber(Context context) {
        // Stored as a float and not clamped on save; the default 50 is the middle of the range.
        return sp(context).getFloat(BLUE_NUMBER, 50);
    }

    public static void setBlueNumber(Context context, float number) {
        sp(context).edit().putFloat(BLUE_NUMBER, number).apply();
    }

    /**
     * The dimming, 0..100.
     */
    public static float getLightNumber(Context context) {
        return sp(context).getFloat(LIGHT_NUMBER, 20);
    }

    public static void setLightNumber(Context context, float number) {
        sp(context).edit().putFloat(LIGHT_NUMBER, number).apply();
    }

    /**
     * The last action ScreenDimmerService carried out: "start_service", "pause_service" or
     * "stop_service"; "" before any.
     */
    public static String getScreenDimmerServiceStatus(Context context) {
        // Stored as given; nothing here limits it to the three listed actions.
        return sp(context).getString(SCREEN_DIMMER_SERVICE_STATUS, "");
    }

    public static void setScreenDimmerServiceStatus(Context context, String status) {
        sp(context).edit().putString(SCREEN_DIMMER_SERVICE_STATUS, status).apply();
    }

    public static boolean haveShowGuide(Context context) {
        // Only setHaveShowGuide writes this flag, and BluRayGuideActivity calls it on creation; no
        // method here clears it.
        return sp(context).getBoolean(BLUE_GUIDE, false);
    }

    public static void setHaveShowGuide(Context context) {
        putBoolean(context, BLUE_GUIDE, true);
    }

    public static boolean haveOpenBluray(Context context) {
        // A one-way flag like the guide flag: setHaveOpenBlueray can only write true.
        return sp(context).getBoolean(HAVE_OPEN_BLURAY, false);
    }

    public static void setHaveOpenBlueray(Context context) {
        putBoolean(context, HAVE_OPEN_BLURAY, true);
    }

    public static long getLastStartTime(Context context) {
        // 0 means never recorded, and ToolUtils.isNewDay(0) returns true because midnight is
        // always later than 0.
        return sp(context).getLong(LAST_START_TIME, 0);
    }

    public static void setLastStartTime(Context context) {
        putNow(context, LAST_START_TIME);
    }

    public static long getLastScreenOnTime(Context context) {
        return sp(context).getLong(LAST_SCREEN_ON_TIME, 0);
    }

    public static void setLastScreenOnTime(Context context) {
        putNow(context, LAST_SCREEN_ON_TIME);
    }

    public static long getLastSendBluePushTimeOne(Context context) {
        // The One and Two stamps use separate keys and are set independently, so updating one
        // leaves the other unchanged.
        return sp(context).getLong(LAST_BLUE_PUSH_TIME_ONE, 0);
    }

    public static void setLastSendBluePushTimeOne(Context context) {
        putNow(context, LAST_BLUE_PUSH_TIME_ONE);
    }

    public static long getLastSendBluePushTimeTwo(Context context) {
        return sp(context).getLong(LAST_BLUE_PUSH_TIME_TWO, 0);
    }

    public static void setLastSendBluePushTimeTwo(Context context) {
        putNow(context, LAST_BLUE_PUSH_TIME_TWO);
    }

    public static boolean getNightBluePushStatus(Context context) {
        // Unlike the one-way flags, these switches store whatever status is passed, so they can be
        // turned off again.
        return sp(context).getBoolean(NIGHT_BLUE_PUSH, false);
    }

    public static void setNightBluePushStatus(Context context, boolean status) {
        putBoolean(context, NIGHT_BLUE_PUSH, status);
    }

    public static boolean getDawnBluePushStatus(Context context) {
        return sp(context).getBoolean(DAWN_BLUE_PUSH, false);
    }

    public static void setDawnBluePushStatus(Context context, boolean status) {
        putBoolean(context, DAWN_BLUE_PUSH, status);
    }
}
