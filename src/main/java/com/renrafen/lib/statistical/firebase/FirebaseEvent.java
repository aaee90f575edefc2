/*
 * Forwards analytics events and user properties to Firebase Analytics through one instance that
 * getInstance creates lazily and then reuses. The constructor checks the stored data-collection
 * refusal first. If the user refused, it marks the instance stopped and returns before it fetches
 * the Firebase handle. Each later method checks the stopped flag, the handle, or both before it
 * touches Firebase. onSendEvent turns a string map into a Bundle for logEvent, and logPurchase
 * sends its amount through the same path.
 */
package com.renrafen.lib.statistical.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseEvent extends AbsEventAble {
    /**
     * Static, so every instance shares it; it stays null until a constructor gets past the refusal
     * check, which is why each method tests it for null.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseEvent mFirebaseEvent;

    @RequiresPermission(allOf = {"android.permission.INTERNET"})
    public static FirebaseEvent getInstance(Context context) {
        // Only the first caller's context is used; later calls get the existing instance whatever
        // context they pass.
        if (mFirebaseEvent == null) {
            synchronized (FirebaseEvent.class) {
                if (mFirebaseEvent == null) {
                    mFirebaseEvent = new FirebaseEvent(context);
                }
            }
        }
        return mFirebaseEvent;
    }

    @SuppressLint(value = {"MissingPermission"})
    public FirebaseEvent(Context context) {
        // The inherited statisticalStopped flag blocks events even if another instance has already
        // set the shared handle.
        if (StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context)) {
            this.statisticalStopped = true;
            return;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Firebase takes this duration in milliseconds, so sessions shorter than 100 ms are not
        // counted.
        mFirebaseAnalytics.setMinimumSessionDuration(100L);
    }

    /**
     * Sets one user property per entry. Unlike onSendEvent, it ignores the stopped flag, and it
     * needs a non-null map once the handle exists.
     */
    public void updateUserPropertys(Context context, Map<String, String> map) {
        if (mFirebaseAnalytics != null) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> paramsEntry = iterator.next();
                mFirebaseAnalytics.setUserProperty(paramsEntry.getKey(), paramsEntry.getValue());
            }
        }
    }

    public void updateUserProperty(String userProper, String propertyValue) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(userProper, propertyValue);
        }
    }

    @Override
    public void onSendEvent(Context context, @NonNull String name, @Nullable String value, @Nullable Map<String, String> map) {
        // Events are dropped silently when statistics are stopped, the name is null or empty, or
        // no handle was obtained.
        if (!this.statisticalStopped && !TextUtils.isEmpty(name) && mFirebaseAnalytics != null) {
            if (map == null) {
                map = new HashMap<>();
            }
            // The value is stored under the event name itself, so name "open" with value "home"
            // and a null map logs a bundle {open=home}. A map passed by the caller is changed in
            // place.
            if (!TextUtils.isEmpty(value)) {
                map.put(name, value);
            }
            mFirebaseAnalytics.logEvent(name, getEventBundle(map));
            Log.d("lib_statistical_tag", "Firebase=Name:" + name + " map:" + map.toString());
            AutoTestManger.setAutoTestLog(context, "Firebase=Name:" + name, map);
        }
    }

    @Override
    public void stopStatistical(Context context) {
        // The flag is set even without a handle, so onSendEvent stays blocked until
        // startStatistical runs.
        this.statisticalStopped = true;
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    public void startStatistical(Context context) {
        this.statisticalStopped = false;
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }

    @Override
    public void logPurchase(Context context, BigDecimal bigDecimal, Currency currency) {
        HashMap<String, String> hashMap = new HashMap<>();
        // The amount goes through float before it becomes text, so 9.99 is sent as "9.99", but
        // values beyond float precision are rounded.
        hashMap.put("ltv_value", String.valueOf(bigDecimal.floatValue()));
        onSendEvent(context, "ltv_event", null, hashMap);
    }

    @NonNull
    private Bundle getEventBundle(@NonNull Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> paramsEntry : map.entrySet()) {
            bundle.putString(paramsEntry.getKey(), paramsEntry.getValue());
        }
        return bundle;
    }
}
