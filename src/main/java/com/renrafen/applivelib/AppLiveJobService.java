/*
 * Runs each time the periodic job scheduled by AppLiveUtils fires. It reads the service class name
 * from the job extras and starts that service within this app. A failed start, including a missing
 * name, is only logged.
 */
package com.renrafen.applivelib;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

/**
 * The keep-alive job: starts the service that AppLiveUtils named.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppLiveJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        String serviceClass = params.getExtras().getString(AppLiveUtils.SERVICE_CLASS);
        try {
            startService(new Intent().setComponent(new ComponentName(this, serviceClass)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false reports that no work continues after this call, so the job is finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
