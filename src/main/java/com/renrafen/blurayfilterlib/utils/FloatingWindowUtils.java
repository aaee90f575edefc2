/*
 * Shows a dialog that leads to the system overlay-permission screen for this app. When the request
 * starts from an Activity, a FloatPermissionBackEvent is posted on the default EventBus once that
 * same Activity is resumed after it was paused. showSettingFloatingDialog builds the dialog, and
 * its positive button calls openSetting. openSetting registers a one-shot lifecycle watcher before
 * it starts the settings screen, so the pause that this launch causes is seen. The shared instance
 * holds no state.
 */
package com.renrafen.blurayfilterlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.event.FloatPermissionBackEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the overlay permission that the filter needs. When the screen that asked is shown again
 * after the settings, FloatPermissionBackEvent is posted.
 */
public class FloatingWindowUtils {

    private static FloatingWindowUtils mInstance;

    /**
     * Created lazily. The method is synchronized so that two threads calling it first at the same
     * time cannot build two instances.
     */
    public static synchronized FloatingWindowUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FloatingWindowUtils();
        }
        return mInstance;
    }

    /**
     * The context must be able to host a dialog window. Cancel has no listener and only closes the
     * dialog.
     */
    public void showSettingFloatingDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.bluray_permission_tip)
                .setPositiveButton(R.string.bluray_permission_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSetting(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void openSetting(Context context) {
        // The "package:" URI points the settings screen at this app's own entry instead of the
        // full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Only an Activity can be watched for the return. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity, and in that case no event is posted.
        if (context instanceof Activity) {
            // Registered before startActivity so the pause caused by the launch is recorded.
            watchReturn((Activity) context);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void watchReturn(final Activity activity) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Stays false until the watched activity pauses, so a resume that happens before
            // leaving does not post the event.
            private boolean left;

            @Override
            public void onActivityPaused(Activity paused) {
                // Once true it stays true: pauses of other activities OR in false.
                left |= paused == activity;
            }

            @Override
            public void onActivityResumed(Activity resumed) {
                if (left && resumed == activity) {
                    // Unregistering before posting makes the event fire once per request.
                    application.unregisterActivityLifecycleCallbacks(this);
                    EventBus.getDefault().post(new FloatPermissionBackEvent());
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // If the activity dies before it returns, the watcher is removed without posting,
                // so it does not outlive the activity.
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
