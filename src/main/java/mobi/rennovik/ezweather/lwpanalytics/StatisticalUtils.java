/*
 * Sends a single "active" report tagged with how long ago the app was first opened.
 * LockerPreferences supplies the first-open time and a saved flag per milestone that blocks that
 * milestone's branch once set.
 */
package mobi.rennovik.ezweather.lwpanalytics;

import android.content.Context;

import com.renrafen.amberutils.LockerPreferences;

import java.util.HashMap;

public class StatisticalUtils {

    public static void sendActiveEvent(Context context) {
        LockerPreferences lockerPreferences = new LockerPreferences(context);
        String activeTimeValue = null;
        String event = "active";
        String key = "active_time";
        // 按首次打开后经过的时间区间上报一次活跃事件
        if (!lockerPreferences.readActive30DFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 2591820000L && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 2592120000L) {
            activeTimeValue = "30D";
            lockerPreferences.saveActive30DFlg();
        } else if (!lockerPreferences.readActive14DFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 1209420000L && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 1209720000L) {
            activeTimeValue = "14D";
            lockerPreferences.saveActive14DFlg();
        } else if (!lockerPreferences.readActive7DFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 604620000L && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 604920000L) {
            activeTimeValue = "7D";
            lockerPreferences.saveActive7DFlg();
        } else if (!lockerPreferences.readActive24HFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 86220000L && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 86520000L) {
            activeTimeValue = "24H";
            lockerPreferences.saveActive24HFlg();
        } else if (!lockerPreferences.readActive1HFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 3420000L && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 3720000L) {
            activeTimeValue = "1H";
            lockerPreferences.saveActive1HFlg();
        } else if (!lockerPreferences.readActive10MFlg() && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() >= 420000L && System.currentTimeMillis() - lockerPreferences.readLockerFirstOpenTime() <= 720000L) {
            activeTimeValue = "10M";
            lockerPreferences.saveActive10MFlg();
        }
        // When no window matches, nothing is sent.
        if (activeTimeValue != null) {
            // The map holds one entry such as active_time=7D. It is sent through
            // LwpStatistics.sendEvent, which passes Integer.MAX_VALUE as the type.
            HashMap<String, String> hashMap = new HashMap<>(1);
            hashMap.put(key, activeTimeValue);
            LwpStatistics.sendEvent(context, event, hashMap);
        }
    }

}
