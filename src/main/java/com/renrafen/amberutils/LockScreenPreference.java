/*
 * Stores lock-screen bookkeeping in the private "lock_screen" preference file: one long for the
 * end of the current day and six per-day int counters, each under its own fixed key. Every public
 * counter method passes its key to addTodayCount, which either increments the stored count or
 * writes 0. Callers reset a counter by passing true once a new day starts, then count up with
 * false.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's daily values: the end of the current day and the per-day counters that
 * LockerUtils.isNewDay resets.
 */
public class LockScreenPreference {

    private static final String SP_NAME = "lock_screen";
    private static final String TODAY_MAX_MILLS = "today_max_mills";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static long getTodayMaxMills(Context context) {
        // Returns 0 until saveTodayMaxMills has run once.
        return getPreferences(context).getLong(TODAY_MAX_MILLS, 0);
    }

    public static void saveTodayMaxMills(Context context, long todayMaxMills) {
        getPreferences(context).edit().putLong(TODAY_MAX_MILLS, todayMaxMills).apply();
    }

    /**
     * Adds one to the counter, or sets it back to 0 when reset is true.
     */
    private static void addTodayCount(Context context, String key, boolean reset) {
        // Example: with 3 stored, reset=false writes 4 and reset=true writes 0; a missing key
        // reads as 0, so the first increment writes 1.
        int count = reset ? 0 : getPreferences(context).getInt(key, 0) + 1;
        getPreferences(context).edit().putInt(key, count).apply();
    }

    public static void addDisplayCMDetailNewsCountLockerToday(Context context, boolean reset) {
        addTodayCount(context, "display_cm_detail_news_count_locker_today", reset);
    }

    public static void addDisplayCMDetailNewsCountFragmentToday(Context context, boolean reset) {
        addTodayCount(context, "display_cm_detail_news_count_fragment_today", reset);
    }

    public static void addDisplayCMPageNewsCountFragmentToday(Context context, boolean reset) {
        addTodayCount(context, "display_cm_page_news_count_fragment_today", reset);
    }

    public static void addDisplayCMNewsInLockerCountToday(Context context, boolean reset) {
        addTodayCount(context, "display_cm_news_in_locker_count_today", reset);
    }

    public static void addClickCMNewsInLockerCountToday(Context context, boolean reset) {
        addTodayCount(context, "click_cm_news_in_locker_count_today", reset);
    }

    public static void addDisplayCMPageNewsCountLockerToday(Context context, boolean reset) {
        addTodayCount(context, "display_cm_page_news_count_locker_today", reset);
    }
}
