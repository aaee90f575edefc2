/*
 * Registers one process-wide broadcast receiver for time ticks and screen on/off, and turns each
 * minute tick into a service start and analytics events. Registration is per controller and
 * guarded by the registered flag, which startReceiver sets only after success and stopReceiver
 * clears. A tick starts TimeService and sends a daily event at most once per new day. At minute
 * zero it also sends hourly events, plus a daily-use event at midnight.
 */
package mobi.rennovik.ezweather.lwp.commonlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import java.util.Calendar;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwp.commonlib.time.TimeService;
import mobi.rennovik.ezweather.lwp.commonlib.utils.LwpUtils;
import mobi.rennovik.ezweather.lwp.commonlib.utils.SharedPreUtil;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class LwpReceiverController {

    private static final String TAG = LwpReceiverController.class.getSimpleName();
    private Context mContext;
    /**
     * Static and shared by every controller; the anonymous class captures the controller that
     * built it, so tick handling always uses that first controller's mContext.
     */
    private static BroadcastReceiver receiver;
    /**
     * Whether this controller holds a registration, so a second start does not register the
     * receiver again and deliver each broadcast twice.
     */
    private boolean registered;

    public LwpReceiverController(Context context) {
        mContext = context;
        // Building the receiver only when none exists keeps a single object, so any controller
        // registers and unregisters the same instance.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    String action = intent.getAction();
                    Log.d(TAG, "----action----- " + action);
                    switch (action) {
                        case Intent.ACTION_TIME_TICK:
                            handTimeTickIntent(mContext);
                            break;
                        case Intent.ACTION_SCREEN_ON:
                            // Screen-on stores the current time as the last screen-on moment;
                            // screen-off is received but does nothing.
                            BlurayPreference.setLastScreenOnTime(context);
                            Log.d("xzq", "onReceive: " + BlurayPreference.getLastScreenOnTime(context));
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            break;
                        default:
                    }
                }
            };

        }
    }

    public void stopReceiver() {
        // Android requires unregistering through the same context that registered, which here is
        // this controller's mContext.
        mContext.unregisterReceiver(receiver);
        registered = false;
    }

    public void startReceiver() {
        if (registered) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(receiver, intentFilter);
            registered = true;
        } catch (Exception e) {
            // On failure the exception is only printed and registered stays false, so the next
            // startReceiver call tries again.
            e.printStackTrace();
        }
    }

    /**
     * Called for each ACTION_TIME_TICK, which the system sends once a minute, so every ungated
     * step here repeats each minute.
     */
    private void handTimeTickIntent(Context context) {
        try {
            Intent start = new Intent(context, TimeService.class);
            context.startService(start);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long lastTime = LwpPreference.getLastSendActiveEventTime(context);
        if (ToolUtils.isNewDay(lastTime)) {
            // The timestamp is updated before the event is sent, so later ticks on the same day
            // skip this block.
            LwpPreference.updateLastSendActiveEventTime(context);
            LwpStatistics.sendEvent(context, "GA_daily");
        }

        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // Hourly activity report, sent at the top of each hour
        if (minute == 0) {
            // The stored count grows by one at each top of the hour, so hour is a running count
            // and not the clock hour; a stored 4 becomes 5.
            int hour = SharedPreUtil.getActiveHour(context) + 1;
            SharedPreUtil.setActiveHour(context, hour);
            HashMap<String, String> params = new HashMap<>();

            params.put("isUsed", String.valueOf(LwpUtils.isWallpaperUsed(context)));
            params.put("hour", String.valueOf(hour));
            LwpStatistics.sendEvent(context, "Hour_active", FirebaseEvent.getInstance(context).getType(), params);

            params.clear();
            String hour_active = "";
            // Umeng gets count and usage joined into one value; hour 5 with the wallpaper in use
            // gives "5true".
            if (LwpUtils.isWallpaperUsed(context)) {
                hour_active = hour + "true";
            } else {
                hour_active = hour + "false";
            }
            params.put("isUsed", hour_active);
            LwpStatistics.sendEvent(context, "Hour_active", UmengEvent.getInstance().getType(), params);
            LwpStatistics.saveAndShowTestLog(context,"test_hour_active",params);

            Log.d(TAG, "sendEvent--->Hour_active" + hour_active);

            // Reuses the calendar read above, so hour 0 with minute 0 means the midnight tick, and
            // pro_daily_using fires at most once per day when the wallpaper is in use.
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay == 0) {
                if (LwpUtils.isWallpaperUsed(mContext)) {
                    LwpStatistics.sendEvent(context, "pro_daily_using");
                }
            }
        }

    }

}
