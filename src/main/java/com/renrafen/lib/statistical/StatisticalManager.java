/*
 * A process-wide singleton that keeps the analytics backend list, filled on first use with
 * FirebaseEvent and then UmengEvent. sendEvent passes an event to each backend whose getType bit
 * is set in the mask. stopAllEvent and startAllEvent switch every backend. Bits are assigned in
 * the order backend classes first call getType, and sendEvent asks in list order. So if no other
 * backend class asked earlier, Firebase gets 1 and Umeng gets 2: a mask of 3 reaches both, and a
 * mask of 2 reaches only Umeng.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends each event, on the caller's thread, to the backends whose type bits are in the mask. The
 * Firebase and Umeng backends are registered on first use; a stored refusal stops them.
 */
public class StatisticalManager {

    private static StatisticalManager mInstance;
    private final List<AbsEventAble> events = new ArrayList<>();

    public static synchronized StatisticalManager getInstance() {
        if (mInstance == null) {
            mInstance = new StatisticalManager();
        }
        return mInstance;
    }

    /**
     * Synchronized so two first calls cannot fill the list twice. The application context is used
     * so that backends do not hold on to an activity.
     */
    private synchronized List<AbsEventAble> getEvents(Context context) {
        if (events.isEmpty()) {
            Context appContext = context.getApplicationContext();
            events.add(FirebaseEvent.getInstance(appContext));
            events.add(UmengEvent.getInstance());
            // The stored refusal is applied only here, once, when the backends are first created.
            if (StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(appContext)) {
                for (AbsEventAble event : events) {
                    event.stopStatistical(appContext);
                }
            }
        }
        return events;
    }

    public void sendEvent(Context context, int type, String event, Map<String, String> params) {
        for (AbsEventAble eventAble : getEvents(context)) {
            // A mask of 0 reaches no backend.
            if ((eventAble.getType() & type) != 0) {
                // The value argument is always null from this manager.
                eventAble.onSendEvent(context, event, null, params);
            }
        }
    }

    public void sendEvent(Context context, int type, String event) {
        // Passes null params; UmengEvent replaces them with an empty map.
        sendEvent(context, type, event, null);
    }

    public void stopAllEvent(Context context) {
        for (AbsEventAble eventAble : getEvents(context)) {
            eventAble.stopStatistical(context);
        }
    }

    public void startAllEvent(Context context) {
        for (AbsEventAble eventAble : getEvents(context)) {
            eventAble.startStatistical(context);
        }
    }
}
