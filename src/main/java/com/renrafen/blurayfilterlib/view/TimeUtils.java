/*
 * Static helpers built on BlurayPreference timer values: one checks whether the current local hour
 * and minute fall inside the auto-timer window, the other formats the time since the last recorded
 * start as a short label.
 */
package com.renrafen.blurayfilterlib.view;

import android.content.Context;
import android.util.Log;

import com.renrafen.blurayfilterlib.BlurayPreference;

import java.util.Calendar;

public class TimeUtils {
    public static boolean isInBluRayTime(Context context) {
        boolean inTime = false;
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minutes = Calendar.getInstance().get(Calendar.MINUTE);

        int onHour = BlurayPreference.getTimerOnHour(context);
        int onMinute = BlurayPreference.getTimerOnMinute(context);
        int offHour = BlurayPreference.getTimerOffHour(context);
        int offMinute = BlurayPreference.getTimerOffMinute(context);

        // Branches are tried in order and the first match wins. With on 22:00 and off 07:00: at
        // 23:10 hours > onHour gives true, at 06:30 hours < offHour gives true, and at 12:00 no
        // branch matches, so it returns false.
        if (hours == onHour && minutes >= onMinute) {
            inTime = true;
        } else if (hours == offHour && minutes < offMinute) {
            inTime = true;
        } else if (hours > onHour) {
            inTime = true;
        } else if (hours < offHour) {
            inTime = true;
        }

        return inTime;
    }

    public static String getBlurayOpenTime(Context context) {
        int hours = 0;
        int mins = 0;
        int sec = 0;

        long time = BlurayPreference.getLastStartTime(context);

        long ms = System.currentTimeMillis()-time;

        long elapsedSeconds = ms / 1000;
        Log.d("xzq", "getBlurayOpenTime: "+elapsedSeconds);

        // Minutes and hours are shown only when at least one is non-zero, and seconds only when
        // both are zero. So 3725 s becomes 1, 2 and 5 and prints "1h 2min", 125 s prints "2min",
        // and 45 s prints "45sec".
        if (elapsedSeconds < 60) {
            sec = (int) elapsedSeconds;
        } else if (elapsedSeconds >= 60 && elapsedSeconds < 3600) {
            int m = (int) elapsedSeconds;
            mins = m / 60;
            sec = m % 60;
        } else {
            hours = (int) (elapsedSeconds / 3600);
            mins = (int) ((elapsedSeconds) - (hours * 3600)) / 60;
            sec = (int) (elapsedSeconds - (hours * 3600) - mins * 60);
        }

        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            sb.append(hours);
            sb.append("h");
            sb.append(" ");
        }

        if (mins > 0 || hours > 0) {
            sb.append(mins);
            sb.append("min");
        }

        if (mins <= 0 && hours <= 0) {
            sb.append(sec);
            sb.append("sec");
        }

        return sb.toString();
    }
}
