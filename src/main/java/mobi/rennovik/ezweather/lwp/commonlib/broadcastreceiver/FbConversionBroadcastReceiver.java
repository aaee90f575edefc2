/*
 * Receives the broadcast of an alarm aimed at this class and responds by cancelling that same
 * alarm. cancelAlarm rebuilds a PendingIntent with the same request code and target class, which
 * AlarmManager matches to remove an alarm set with an equal PendingIntent.
 */
package mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FbConversionBroadcastReceiver extends BroadcastReceiver {
    public static final int ALARM_REQUEST_CODE = 9;
    public static final String PREF_CONVERSION_KEY = "fbConversionPurchase";
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, or two hours.
     */
    public static final long ALARM_REFUND_DELAY_WINDOW = 2 * 60 * 60 * 1000;

    public FbConversionBroadcastReceiver() {

    }

    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception while cancelling is swallowed, so receiving the broadcast has no other
            // effect.
            cancelAlarm(context);
        } catch (Exception e) {
        }
    }

    public void cancelAlarm(Context context){
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // A null AlarmManager makes cancelling a no-op.
        if (am != null) {
            am.cancel(getAlarmPendingIntent(context));
        }
    }

    private PendingIntent getAlarmPendingIntent(Context context) {
        Intent intent = new Intent(context, FbConversionBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, 0);
    }
}
