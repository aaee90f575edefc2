/*
 * Stand-in for Umeng's MobclickAgent (not served here). The analytics server is not rebuilt: each
 * event is written to the log with its parameters, under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, eventId + " " + params);
    }
}
