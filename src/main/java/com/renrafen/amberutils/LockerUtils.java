/*
 * Provides exception-tolerant view lookups, a link-to-Intent translator and a once-per-day
 * rollover check. handleLink reads a link's scheme. It either builds a view or activity Intent for
 * the caller to launch, or broadcasts a download request and returns null. isNewDay compares the
 * clock with a stored end-of-day timestamp in LockScreenPreference. On crossing it, it saves the
 * new day's end and calls six daily counter methods.
 */
package com.renrafen.amberutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public class LockerUtils {

    public static final String DOWNLOAD_APP = "amber.pushrequest.downloadapp";

    private static final String ACTIVITY_ARGUMENT = "activity";
    private static final String MARKET_ARGUMENT = "market";
    private static final String HTTPS_ARGUMENT = "https";
    private static final String HTTP_ARGUMENT = "http";

    /**
     * Any exception from the lookup, such as one from a null view, is printed and swallowed, so
     * the caller gets null both for a missing id and for a failure; the two siblings below behave
     * the same.
     */
    public static ImageView findImageView(int resId, View view) {
        ImageView imageView = null;
        try {
            imageView = view.findViewById(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageView;
    }

    public static TextView findTextView(int resId, View view) {
        TextView textView = null;
        try {
            textView = view.findViewById(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textView;
    }

    public static View findView(int resId, View view) {
        View result = null;
        try {
            result = view.findViewById(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public interface HandleLinkListener {
        void closeDialog();
    }

    /**
     * 根据给的链接，封装一个Intent 出来
     */
    public static Intent handleLink(Context context, String id, String link, Intent intent, HandleLinkListener handleLinkListener) {
        // A null or empty link skips all parsing and returns the intent argument unchanged.
        Log.d("LockerUtils", "-----link----- " + link);
        if (!TextUtils.isEmpty(link)) {
            Uri uri = Uri.parse(link);
            // Replaces the caller's intent and pins it to this app's package; a scheme matching
            // none of the branches returns this bare intent.
            intent = new Intent();
            intent.setPackage(context.getPackageName());
            String scheme = uri.getScheme();
            if (HTTP_ARGUMENT.equals(scheme) || HTTPS_ARGUMENT.equals(scheme)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
            } else if (MARKET_ARGUMENT.equals(scheme)) {

                Intent sendBC = new Intent();
                sendBC.setAction(DOWNLOAD_APP);
                sendBC.putExtra("pkname", uri.getQueryParameter("id"));
                sendBC.putExtra("referrer", "LOCKER_PUSH");
                sendBC.putExtra("id",id);
                context.sendBroadcast(sendBC);


                handleLinkListener.closeDialog();
                return null;
            } else if (ACTIVITY_ARGUMENT.equals(scheme)) {
                String activityName = uri.getAuthority();
                ComponentName componentName = new ComponentName(context, activityName);
                intent.setComponent(componentName);
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                for (Iterator<String> iterator = queryParameterNames.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    String value = uri.getQueryParameter(key);
                    intent.putExtra(key, value);
                }
                // NEW_TASK lets the intent be started from a non-activity context; CLEAR_TOP
                // closes activities above an existing instance of the target in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return intent;
    }


    public static boolean isNewDay(Context context) {
        long currTime = System.currentTimeMillis();
        // Runs only when now is later than the stored end-of-day mark; saving the next mark means
        // the block runs at most once per calendar day while the clock moves forward.
        if (currTime > LockScreenPreference.getTodayMaxMills(context)) {
            Calendar mCalendar = Calendar.getInstance();
            int mYear = mCalendar.get(Calendar.YEAR);
            int mMonth = mCalendar.get(Calendar.MONTH);
            int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

            // Builds 23:59:59 of today in the default time zone; Calendar.set leaves the
            // millisecond field at its current value.
            mCalendar.set(mYear, mMonth, mDay, 23, 59, 59);
            long maxToday = mCalendar.getTimeInMillis();
            LockScreenPreference.saveTodayMaxMills(context, maxToday);

            // These six calls happen only on the rollover path, right after the new mark is saved.
            LockScreenPreference.addDisplayCMDetailNewsCountLockerToday(context, true);
            LockScreenPreference.addDisplayCMDetailNewsCountFragmentToday(context, true);
            LockScreenPreference.addDisplayCMPageNewsCountFragmentToday(context, true);
            LockScreenPreference.addDisplayCMNewsInLockerCountToday(context, true);
            LockScreenPreference.addClickCMNewsInLockerCountToday(context, true);
            LockScreenPreference.addDisplayCMPageNewsCountLockerToday(context, true);
            return true;
        }
        return false;
    }
}
