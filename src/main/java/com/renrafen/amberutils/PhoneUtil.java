/*
 * Reads device facts: the build model, the SIM operator name and whether a SIM is present. Each
 * telephony lookup first checks for a missing TelephonyManager and then returns "" or false.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The SIM operator's name, "" when there is none.
     */
    public static String getSIMName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getSimOperatorName();
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        }
        int simState = manager.getSimState();
        // Only ABSENT and UNKNOWN count as no card, so a locked or not-yet-ready SIM still counts
        // as present.
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
