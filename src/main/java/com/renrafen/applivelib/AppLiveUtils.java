/*
 * Schedules a periodic JobScheduler job whose extras carry a service's class name.
 * AppLiveJobService reads that name and starts the service each time the job runs. The constructor
 * keeps nothing, so every instance behaves the same.
 */
package com.renrafen.applivelib;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

/**
 * Keeps a service alive: a periodic job starts it again.
 */
public class AppLiveUtils {

    static final String SERVICE_CLASS = "service_class";
    /**
     * A fixed id, so each schedule call replaces the earlier job; scheduling for a second service
     * class drops the first.
     */
    private static final int JOB_ID = 1221;
    /**
     * 15 minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    private static final long PERIOD = 15 * 60 * 1000;

    public AppLiveUtils(Context context) {
    }

    /**
     * Schedules (or replaces) the keep-alive job for serviceClass. JobScheduler needs Lollipop.
     */
    public void startJobService(Context context, Class<? extends Service> serviceClass) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(SERVICE_CLASS, serviceClass.getName());
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AppLiveJobService.class))
                .setPeriodic(PERIOD)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }
}
