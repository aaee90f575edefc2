/*
 * Gathers app-wide static helpers: screen and system-bar measurements, a day-boundary test,
 * package and meta-data lookups, opening a store listing, and device facts. Several members only
 * hand on to Utils, LwpUtils, BluraySdConfig or PhoneUtil; the rest query Resources,
 * PackageManager, Calendar or Locale directly. The methods keep no state and can be called in any
 * order.
 */
package com.renrafen.amberutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renrafen.blurayfilterlib.utils.BluraySdConfig;

import java.util.Calendar;
import java.util.Locale;

import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwp.commonlib.utils.Utils;

/**
 * Helpers shared by the whole app. Where the tree already has a member, this one hands on to it.
 */
public class ToolUtils {

    public static int dip2px(Context context, float dpValue) {
        return Utils.dip2px(context, dpValue);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's own status_bar_height dimension by name; getIdentifier returns
        // 0 when no such resource exists, and the height is then reported as 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Reads the framework flag config_showNavigationBar; a missing resource counts as no
        // navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when last lies before the start of today, local time; 0 (never) gives true.
     */
    public static boolean isNewDay(long last) {
        // Midnight is built by zeroing the time fields of now in the default zone. Example: at
        // 15:30, a last of 23:59 yesterday lies before midnight and gives true, while 00:01 today
        // gives false.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return last < today.getTimeInMillis();
    }

    public static boolean isAppExist(Context context, String packageName) {
        return BluraySdConfig.isAppExist(context, packageName);
    }

    /**
     * Opens the store page of packageName; from and imgGroupName (may be null) go into the
     * referrer.
     */
    public static void downloadAppByPackageName(Context context, String packageName, String from, String imgGroupName) {
        // Example: from="store" and imgGroupName="blue" give utm_source=store&utm_content=blue.
        // Uri.encode then escapes it into one value, so its & and = stay inside the referrer
        // parameter.
        String referrer = "utm_source=" + from;
        if (!TextUtils.isEmpty(imgGroupName)) {
            referrer += "&utm_content=" + imgGroupName;
        }
        String query = "details?id=" + packageName + "&referrer=" + Uri.encode(referrer);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        // NEW_TASK lets a non-Activity context, such as a service or the application, start the
        // store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the same page in a browser.
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
            // This second start is outside the try, so a device with neither a store nor a browser
            // passes ActivityNotFoundException to the caller.
            context.startActivity(intent);
        }
    }

    /**
     * A drawable of another installed package, by name; null when the package or the drawable is
     * missing.
     */
    public static Drawable loadApkResources(Context context, String packageName, String drawableName) {
        try {
            // createPackageContext throws for a package that is not installed. That failure, and
            // any other, ends in the catch and gives null.
            Resources resources = context.createPackageContext(packageName, 0).getResources();
            int id = resources.getIdentifier(drawableName, "drawable", packageName);
            return id == 0 ? null : resources.getDrawable(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void launchWallpaperChooserOld(Fragment fragment) {
        // getActivity() is null for a detached fragment, so call this only while the fragment is
        // attached.
        LwpUtils.launchWallpaperChooseOld(fragment, fragment.getActivity().getPackageName());
    }

    public static boolean wallpaperUsed(Context context) {
        return LwpUtils.isWallpaperUsed(context);
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getSystemModel() {
        return PhoneUtil.getSystemModel();
    }

    public static String getCountryName() {
        // The default locale's region code, or "" when the locale has none.
        return Locale.getDefault().getCountry();
    }

    /**
     * The package's ApplicationInfo with its meta-data; null when it is not installed or has no
     * meta-data.
     */
    public static ApplicationInfo getMetaDataApplicationInfo(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // An installed package without meta-data also gives null, so any non-null result has
            // metaData set, which getMetaDataByKey relies on.
            return info.metaData == null ? null : info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaDataByKey(Context context, String packageName, String key) {
        ApplicationInfo info = getMetaDataApplicationInfo(context, packageName);
        // Null when the package or its meta-data is missing, and also when the key is absent or
        // not stored as a string.
        return info == null ? null : info.metaData.getString(key);
    }
}
