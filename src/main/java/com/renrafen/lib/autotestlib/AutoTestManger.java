package com.renrafen.lib.autotestlib;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The event log read by the auto-test tooling.
 */
public class AutoTestManger {

    public static final String TAG = "AutoTestLog";

    public static void setAutoTestLog(Context context, String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }
}
