package mobi.rennovik.ezweather.lwp.commonlib.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;

/**
 * The wallpaper's minute tick: keeps the heartbeat service running, whose receiver does the
 * minute's work.
 */
public class TimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            context.startService(new Intent(context, LwpHeartService.class));
        }
    }
}
