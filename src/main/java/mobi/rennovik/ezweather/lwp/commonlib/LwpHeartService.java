/*
 * Runs an unbound, sticky background service that keeps LwpReceiverController's time-tick and
 * screen broadcasts registered while the process lives. onCreate builds the controller and
 * registers the receiver. It also schedules a job through AppLiveUtils aimed back at this class,
 * and may start ScreenDimmerService. onStartCommand repeats the registration, which the
 * controller's registered flag turns into a no-op once it has succeeded. onDestroy requests a
 * fresh start of this same service before unregistering.
 */
package mobi.rennovik.ezweather.lwp.commonlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renrafen.applivelib.AppLiveUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class LwpHeartService extends Service {
    private final long REPEAT_TIME = 60 * 1000;
    private Context context;
    private static final int MESSAGE_SERVICE_ID = 1221;

    /**
     * Created once per service instance in onCreate; onStartCommand null-checks it and onDestroy
     * assumes it exists.
     */
    private LwpReceiverController lockerController;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("LwpHeartService", "----HeartService----- ");
        context = this;
        LwpStatistics.saveAndShowTestLog(context,"test_launch_liveservice_success");

        if (lockerController == null) {
            lockerController = new LwpReceiverController(context);
        }
        lockerController.startReceiver();
        AppLiveUtils appLiveUtils = new AppLiveUtils(this);
        appLiveUtils.startJobService(this, LwpHeartService.class);
        // Dimming starts when the blue-light filter is on, or when this app is the current bluray
        // package and its notification is enabled.
        if (BlurayPreference.getBlueOpenStatus(this) || (BluraySdConfig.getInstance(context).getCurrentBlurayPkgName().equals(getPackageName())
                && BlurayPreference.getNotificationOpenStatus(context))) {
            ScreenDimmerService.startService(context, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, including the restart after the process was killed. It
        // registers only when onCreate's registration failed.
        if (lockerController != null) {
            try {
                lockerController.startReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // runs onCreate and registration again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Restart the service so the receiver keeps running
            Intent intent = new Intent(this, LwpHeartService.class);
            startService(intent);
            // Unregistering comes after the restart request; an exception from either call is only
            // printed.
            lockerController.stopReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


}
