package com.renrafen.pushlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by TimeService every minute, with no extras. It has no work of its own and ends itself.
 */
public class TimeTickerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
