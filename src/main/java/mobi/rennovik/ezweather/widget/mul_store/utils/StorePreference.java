/*
 * Static accessors over the widget_mul_store SharedPreferences file. They hold store open times,
 * open and click counters, version flags, cached string data, skin status and an A/B group. Every
 * method fetches the same preferences file and writes through apply, so writes finish
 * asynchronously while reads in the same process see them immediately. setStoreLastOpenTime copies
 * the stored this-open time, so on a new open it must run before setStoreThisOpenTime for "last"
 * to keep the previous open. Two values, the update-version time and the A/B group, are chosen at
 * random on first read and then saved.
 */
package mobi.rennovik.ezweather.widget.mul_store.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class StorePreference {

    private static final String SP_NAME = "widget_mul_store";

    private static final String STORE_FIRST_OPEN_TIME = "store_first_open_time";
    private static final String STORE_THIS_OPEN_TIME = "store_this_open_time";
    private static final String STORE_LAST_OPEN_TIME = "store_last_open_time";
    private static final String TODAY_STORE_OPEN_COUNT = "today_store_open_count";
    private static final String STORE_OPEN_COUNT = "store_open_count";
    private static final String STORE_VERSION_CODE = "store_version_code";
    private static final String STORE_IS_NEW = "store_is_new";
    private static final String STORE_VERSION_STATE = "store_version_state";
    private static final String STORE_HOME_DATA = "store_home_data";
    private static final String UPDATE_VERSION_TIME = "update_version_time";
    private static final String THIS_VERSION_SHOW_FEATURE_FRAGMENT_COUNT = "this_version_show_feature_fragment_count";
    private static final String NOTIFICATION_CLICK_COUNT = "notification_click_count";
    public static String HAS_CHANGED_SKIN = "has_changed_skin";
    private static final String STORE_LWP_DATA = "store_lwp_data";
    private static String STORE_AB_TEST_ID = "store_ab_test_id";

    public static final String NOTIFICATION_STATUS = "notification_status";
    public static final String TIMER_STATUS = "timer_status";
    public static final String BLUE_STATUS = "blue_status";
    private static String LIGHT_NUMBER = "light_number";
    public static final String BLUE_NUMBER = "blue_number";
    private static String BLUE_PUSH = "blue_push";
    private static String LAST_BLUE_PUSH_TIME = "last_blue_push_time";
    private static String LAST_SCREEN_ON_TIME = "last_screen_on_time";
    private static String BLUE_GUIDE = "blue_guide";
    public static final String HAVE_SHOW_WIDGET_ID = "have_show_widget_id";

    public static final String TOP_WIDGET_DATA = "top_widget_data";
    public static final String APPLY_SUCCESS_COUNT = "apply_success_count";

    /**
     * These are the two A/B group values. getStoreAbTestId draws from nextInt(2), which returns
     * only 0 or 1, matching these.
     */
    public static int STORE_AB_TEST_ID_A = 0;
    public static int STORE_AB_TEST_ID_B = 1;

    public static void addNotificationClickCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first call stores 1. The read and the write are
        // separate steps.
        long count = getNotificationClickCount(context);
        sp.edit().putLong(NOTIFICATION_CLICK_COUNT, count + 1).apply();
    }

    public static long getNotificationClickCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(NOTIFICATION_CLICK_COUNT, 0);
    }

    public static void setStoreThisOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Stores wall-clock milliseconds since the epoch.
        sp.edit().putLong(STORE_THIS_OPEN_TIME, System.currentTimeMillis()).apply();
    }

    public static long getStoreThisOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(STORE_THIS_OPEN_TIME, 0);
    }

    public static void setStoreLastOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Copies the stored this-open time, not the current time. For example, with this-open =
        // 1000, calling this and then setStoreThisOpenTime leaves last = 1000 and this-open = now.
        // In the reverse order, both would hold now.
        sp.edit().putLong(STORE_LAST_OPEN_TIME, getStoreThisOpenTime(context)).apply();
    }

    public static long getStoreLastOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // 0 means the time was never copied, or it was copied before any this-open time existed.
        return sp.getLong(STORE_LAST_OPEN_TIME, 0);
    }

    public static void setStoreFirstOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(STORE_FIRST_OPEN_TIME, System.currentTimeMillis()).apply();
    }

    public static long getStoreFirstOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(STORE_FIRST_OPEN_TIME, 0);
    }

    public static void addStoreTodayOpenCount(Context context, boolean isClear) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long count = getStoreTodayOpenCount(context);
        // When isClear is true, the count resets to 0 and this open is not counted. Otherwise one
        // is added, for example 4 becomes 5.
        sp.edit().putLong(TODAY_STORE_OPEN_COUNT, isClear ? 0 : count + 1).apply();
    }

    public static long getStoreTodayOpenCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(TODAY_STORE_OPEN_COUNT, 0);
    }

    public static void addStoreOpenCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long count = getStoreOpenCount(context);
        sp.edit().putLong(STORE_OPEN_COUNT, count + 1).apply();
    }

    public static long getStoreOpenCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(STORE_OPEN_COUNT, 0);
    }

    public static void addThisVersionShowFeatureFragmentCount(Context context, boolean isClean) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        int count = getThisVersionShowFeatureFragmentCount(context);
        // When isClean is true, the count resets to 0. Otherwise it goes up by one, starting from
        // 0 when unset.
        sp.edit().putInt(THIS_VERSION_SHOW_FEATURE_FRAGMENT_COUNT, !isClean ? count + 1 : 0).apply();
    }

    public static int getThisVersionShowFeatureFragmentCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(THIS_VERSION_SHOW_FEATURE_FRAGMENT_COUNT, 0);
    }

    public static void setStoreVersionCode(Context context, int versionCode) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(STORE_VERSION_CODE, versionCode).apply();
    }

    public static int getStoreVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(STORE_VERSION_CODE, 0);
    }

    public static void setStoreIsNew(Context context, boolean needUpdate) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(STORE_IS_NEW, needUpdate).apply();
    }

    public static boolean getStoreIsNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to true when never set, so a fresh install reads as new.
        return sp.getBoolean(STORE_IS_NEW, true);
    }

    public static void setStoreNeedUpdate(Context context, boolean needUpdate) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(STORE_VERSION_STATE, needUpdate).apply();
    }

    public static boolean getStoreNeedUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Stored under the version-state key and defaults to true, so an update counts as needed
        // until something sets it false.
        return sp.getBoolean(STORE_VERSION_STATE, true);
    }

    public static void setStoreHomeData(Context context, String data) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(STORE_HOME_DATA, data).apply();
    }

    public static String getStoreHomeData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns null, not an empty string, when nothing is cached.
        return sp.getString(STORE_HOME_DATA, null);
    }

    public static void setUpdateVersionTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(UPDATE_VERSION_TIME, time).apply();
    }

    public static long getUpdateVersionTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long time = sp.getLong(UPDATE_VERSION_TIME, 0);
        if (time == 0) {
            // The first read picks a time up to, but not including, 86,400,000 ms (one day) before
            // now, and saves it so later reads return the same value. For example, a random draw
            // of 3,600,000 stores now minus one hour. A stored value of exactly 0 would be
            // replaced the same way.
            time = System.currentTimeMillis() - new Random().nextInt(24 * 60 * 60 * 1000);
            sp.edit().putLong(UPDATE_VERSION_TIME, time).apply();
        }
        return time;
    }

    public static void setHasChangedSkinStatus(Context context, boolean hasChangedSkinStatus) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(HAS_CHANGED_SKIN, hasChangedSkinStatus).apply();
    }

    public static boolean getHasChangeSkinStatus(Context context) {
        // The getter returns true either when the saved flag is set or when the configured theme
        // package differs from this app's package. pkgName must not be null, since equals is
        // called on it.
        String pkgName = Utils.getUsingThemeByConfig(context);
        String contextPkgName = context.getPackageName();

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        return sp.getBoolean(HAS_CHANGED_SKIN, false) || !(pkgName.equals(contextPkgName));
    }

    public static int getStoreAbTestId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // -1 marks an unassigned group. The first call draws 0 or 1 and saves it, so the device
        // keeps the same group afterwards.
        int id = sp.getInt(STORE_AB_TEST_ID, -1);
        if (id == -1) {
            id = new Random().nextInt(2);
            sp.edit().putInt(STORE_AB_TEST_ID, id).apply();
        }
        return id;
    }

    public static void setStoreLWPData(Context context, String data) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(STORE_LWP_DATA, data).apply();
    }

    public static String getStoreLWPData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Unlike the top-widget and shown-widget strings, which default to empty, this returns
        // null when absent.
        return sp.getString(STORE_LWP_DATA, null);
    }

    public static String getTopWidgetData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns "" instead of null when nothing is stored.
        return sp.getString(TOP_WIDGET_DATA, "");
    }

    public static void setTopWidgetData(Context context, String topWidgetData) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(TOP_WIDGET_DATA, topWidgetData).apply();
    }

    public static String getHaveShowWidgetId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(HAVE_SHOW_WIDGET_ID, "");
    }

    public static void setHaveShowWidgetId(Context context, String haveShowWidgetId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(HAVE_SHOW_WIDGET_ID, haveShowWidgetId).apply();
    }

    public static int getShowApplySuccessCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Reads 0 until setShowApplySuccessCount stores a value. There is no increment helper, so
        // callers pass the new count themselves.
        return sp.getInt(APPLY_SUCCESS_COUNT, 0);
    }

    public static void setShowApplySuccessCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(APPLY_SUCCESS_COUNT, count).apply();
    }
}
