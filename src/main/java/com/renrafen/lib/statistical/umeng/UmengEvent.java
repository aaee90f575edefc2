/*
 * Umeng backend. It forwards each event to MobclickAgent.onEvent and repeats it in the auto-test
 * log, unless sending is stopped or the name is empty. Stopping and starting only flip the
 * inherited flag, and nothing is reported to Umeng about it.
 */
package com.renrafen.lib.statistical.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng backend.
 */
public class UmengEvent extends AbsEventAble {
    private static UmengEvent mUmengEvent;

    /**
     * One shared instance, so the stopped flag is the same for every caller.
     */
    public static synchronized UmengEvent getInstance() {
        if (mUmengEvent == null) {
            mUmengEvent = new UmengEvent();
        }
        return mUmengEvent;
    }

    @Override
    public void onSendEvent(Context context, String name, String value, Map<String, String> map) {
        // A null or empty name is dropped with no log line.
        if (!this.statisticalStopped && !TextUtils.isEmpty(name)) {
            if (map == null) {
                // A null map is replaced by an empty one so both calls below get a non-null map.
                map = new HashMap<>();
            }
            MobclickAgent.onEvent(context, name, map);
            AutoTestManger.setAutoTestLog(context, "Umeng=Name:" + name, map);
        }
    }

    @Override
    public void stopStatistical(Context context) {
        this.statisticalStopped = true;
    }

    @Override
    public void startStatistical(Context context) {
        this.statisticalStopped = false;
    }
}
