/*
 * Lays two full-screen, non-touchable overlay views over the display: a blue tint layer and a
 * black dimming layer. It also keeps an ongoing notification with an on/off switch. Commands
 * arrive as intent actions in onStartCommand, or as EventBus events that the service turns back
 * into intents to itself, so every state change goes through one place. Preferences record the
 * open, pause and stop status, and a shared config records the package name of the app running the
 * filter. A pause for an app install starts a one-second Timer countdown that starts the filter
 * again after 60 ticks.
 */
package com.renrafen.blurayfilterlib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.renrafen.amberutils.ToolUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.ColorHelper;
import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.activity.BluraySwitchActivity;
import com.renrafen.blurayfilterlib.event.BluePushEvent;
import com.renrafen.blurayfilterlib.event.BlurayPauseTimeEvent;
import com.renrafen.blurayfilterlib.event.NotificationEvent;
import com.renrafen.blurayfilterlib.event.ServiceBlueEvent;
import com.renrafen.blurayfilterlib.event.ServiceLightEvent;
import com.renrafen.blurayfilterlib.event.ServicePauseEvent;
import com.renrafen.blurayfilterlib.event.ServiceStartEvent;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.blurayfilterlib.utils.BlurayUtils;
import com.renrafen.blurayfilterlib.view.BluRayView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenDimmerService extends Service {

    public static final String ACTION_STOP = "stop_service";
    public static final String ACTION_PAUSE = "pause_service";
    public static final String ACTION_START = "start_service";
    public static final String NOTIFICATION_START = "notification_start";
    public static final String NOTIFICATION_STOP = "notification_stop";
    public static final String ACTION_PAUSE_FOr_APP_INSTALL = "pause_service_for_app_install";
    public static final String CUSTOM_SERVICE_ACTION = "android.intent.action.START_BLURAY_SERVICE";
    private static final String BLUE_REQUEST_ACTION = "com.request.blue";
    private final String TAG = ScreenDimmerService.class.getSimpleName();
    private BluRayView mViewLight;
    private BluRayView mViewBlue;
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    /**
     * Dimming alpha fraction is dimmerMin + dimmerMax * light/100, so a light setting of 0 to 100
     * gives 0.0 to 0.8; for 100, (int)(0.8 * 255) = 204.
     */
    private double dimmerMin = 0;
    private double dimmerMax = 0.8;
    /**
     * Blue alpha fraction is intensityMin + intensityMax * blue/100, so intensityMax acts as a
     * scale, not an upper bound. A blue setting of 0 gives (int)(0.2 * 255) = 51, and 100 gives
     * (int)(0.6 * 255) = 153.
     */
    private double intensityMin = 0.2;
    private double intensityMax = 0.4;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews notifyRemoteView;
    public static final String NOTIFICATION_SETTING = "notification_setting";
    public static final String PUSH_SETTING = "push_setting";
    public static String BLUE_PUSH = "blue_push";
    /**
     * The same id is used by notify and cancel, so changing it in one place must match the others.
     */
    public static int BLUE_NOTIFICATION_ID = -1;
    public static int BLUE_PUSH_ID = 5;
    /**
     * Distinct request codes keep the PendingIntents for the settings button, the switch and the
     * push apart, since the system treats equal intents with equal codes as one PendingIntent.
     */
    public static int BLUE_SETTING_REQUEST_CODE = 2;
    public static int BlLUE_REQUEST_CODE = 3;
    public static int BLUE_PUSH_REQUEST_CODE = 4;
    private Notification bluePush;
    /**
     * Holds the last action handled while overlay permission was granted; onDestroy reads it to
     * decide whether to restart the service.
     */
    private String currentStatus = "";
    private Timer timer;
    /**
     * A value of 60 means no countdown has ticked yet; stopTimer relies on this to tell whether
     * there is anything to cancel.
     */
    private int initSecond = 60;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be registered before any event arrives; the matching unregister happens in
        // onDestroy.
        EventBus.getDefault().register(this);
        Log.d(TAG, "onCreate: ");
        // Without overlay permission no views or notification are created here, and onStartCommand
        // ignores every action too.
        if (BlurayUtils.canDrawOverlayViews(this)) {
            init();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void init() {
        // Overlays are restored only when the stored status says the filter is on; the
        // notification is handled regardless.
        if (BlurayPreference.getBlueOpenStatus(this)) {
            startView();
        }
        showNotifyBarPush();
    }

    /**
     * 窗口管理参数
     */
    private void initWindowParams() {
        // The overlay is not touchable so touches reach the apps below, and it is translucent so
        // the tint blends with the screen.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        params.format = PixelFormat.RGBA_8888;

        // This overrides the TYPE_TOAST passed to the constructor, picking the overlay type
        // allowed on the running API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // With a navigation bar the height is enlarged to the screen height plus twice the status
        // bar height passed through dip2px, so the tint also covers the bar areas.
        if (ToolUtils.checkDeviceHasNavigationBar(this)) {//有虚拟按键
            Log.d(TAG, "有虚拟键: ");
            params.height = ToolUtils.getScreenHeight(ScreenDimmerService.this) + ToolUtils.dip2px(ScreenDimmerService.this, ToolUtils.getStatusBarHeight(ScreenDimmerService.this) * 2);
        } else {
            Log.d(TAG, "没有有虚拟键: ");
        }
    }

    /**
     * If the recorded package differs from this app, records this app as the current one. If the
     * previous package is installed, it sends that package CUSTOM_SERVICE_ACTION; the handler for
     * that action below turns the status off and clears the notification.
     */
    private void updateBlurayConfig(Context context) {
        String currentBlurayPkgName = BluraySdConfig.getInstance(context).getCurrentBlurayPkgName();
        Log.d("xzq", "updateBlurayConfig: " + currentBlurayPkgName);
        if (!currentBlurayPkgName.equals(getPackageName())) {
            BluraySdConfig.getInstance(ScreenDimmerService.this).saveBlurayPkgName(context.getPackageName());
            Log.d("xzq", "当前主应用为: " + context.getPackageName());
            if (ToolUtils.isAppExist(this, currentBlurayPkgName)) {
                // Starting a service by package and action can fail, so the error is only printed
                // and this app still keeps the recorded package.
                try {
                    Intent intent = new Intent();
                    intent.setPackage(currentBlurayPkgName);
                    intent.setAction(CUSTOM_SERVICE_ACTION);
                    startService(intent);
                    Log.d("xzq", "currentBlurayPkgName: 启动service" + currentBlurayPkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知栏添加提示
     */
    private void showNotifyBarPush() {
        // When the config reports that another app has the filter open, this app neither claims
        // the filter nor shows its notification.
        if (!BluraySdConfig.getInstance(this).isOtherAppOpenBluray(this)) {
            Log.d("xzq", "showNotifyBarPush: ");
            updateBlurayConfig(this);
            updateNotifyView(BlurayPreference.getBlueOpenStatus(this));
        }
    }

    /**
     * Rebuilds the whole notification on each call. isOpen picks the switch icon and the tip text,
     * which offers the opposite action to the current state.
     */
    private void updateNotifyView(boolean isOpen) {
        // Nothing is built when the user has notifications turned off, so the notification field
        // can stay null and the later cancel and notify calls skip it.
        if (BlurayPreference.getNotificationOpenStatus(this)) {

            if (notificationManager == null)
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);


            builder.setAutoCancel(false);
            // 创建自定义RemoteView视图
            notifyRemoteView = new RemoteViews(getPackageName(), R.layout.blue_remote_view);
            if (isOpen) {
                notifyRemoteView.setImageViewResource(R.id.bluray_push_setting_img, R.drawable.bluray_push_switch_on);
                notifyRemoteView.setTextViewText(R.id.tv_bluray_tip_des, getString(R.string.push_turnoff_tip));
            } else {
                notifyRemoteView.setImageViewResource(R.id.bluray_push_setting_img, R.drawable.bluray_push_switch_off);
                notifyRemoteView.setTextViewText(R.id.tv_bluray_tip_des, getString(R.string.push_turnon_tip));
            }

            //准备启动Activity的Intent

            Intent intent = new Intent();
            //设置启动的包名
            intent.setComponent(new ComponentName(getPackageName(), "mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity"));
            // The extra lets the launched activity tell that it was opened from the notification's
            // settings button.
            intent.putExtra(NOTIFICATION_SETTING, NOTIFICATION_SETTING);
            // FLAG_UPDATE_CURRENT keeps an existing PendingIntent and refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, BLUE_SETTING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //设置见识事件
            notifyRemoteView.setOnClickPendingIntent(R.id.bluray_push_setting, pendingIntent);

            Intent switchIntent = new Intent(this, BluraySwitchActivity.class);
            switchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            switchIntent.setAction(BLUE_REQUEST_ACTION);
            // FLAG_CANCEL_CURRENT drops the switch PendingIntent from the previous build, so only
            // the newest notification's switch works.
            PendingIntent blSwitchPendingIntent = PendingIntent.getActivity(this, BlLUE_REQUEST_CODE, switchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            //设置开关监听事件
            notifyRemoteView.setOnClickPendingIntent(R.id.push_layout, blSwitchPendingIntent);
            //设置自定义View
            builder.setCustomContentView(notifyRemoteView);
            builder.setSmallIcon(R.drawable.bluray_push_icon);
            builder.setContentIntent(getDefalutIntent(2));
            notification = builder.build();
            // Plain assignment replaces every flag the builder set with only FLAG_ONGOING_EVENT,
            // so the user cannot swipe the notification away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;//不可取消通知栏
            if (BlurayPreference.getNotificationOpenStatus(this))
                notificationManager.notify(BLUE_NOTIFICATION_ID, notification);
        }


    }


    /**
     * Builds an implicit intent limited to this package; on M and above FLAG_IMMUTABLE is OR-ed
     * into the caller's flags, and request code 1 keeps it apart from the other PendingIntents.
     */
    public PendingIntent getDefalutIntent(int flags) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(this, 1, intent, flags);
    }


    private void clearNotifyBarPush() {
        // Only cancels if this instance built a notification, because notificationManager is
        // created lazily in updateNotifyView.
        if (notification != null && notificationManager != null) {
            notificationManager.cancel(BLUE_NOTIFICATION_ID);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and the restart from onDestroy has no action;
        // both fall through to START_STICKY without changing state.
        if (intent != null && intent.getAction() != null) {
            if (BlurayUtils.canDrawOverlayViews(this)) {
                if (intent.getAction().equals(ACTION_STOP)) {
                    // Stop clears the open status, stops the countdown, shows the off switch,
                    // removes both overlays and records the closed state.
                    BlurayPreference.setBlueOpenStatus(this, false);
                    stopBluRay();
                    BluraySdConfig.getInstance(this).saveBlurayStateClose();
                } else if (intent.getAction().equals(ACTION_PAUSE)) {
                    // A user pause records the closed state and a pause status, then removes the
                    // overlays without starting the countdown.
                    BluraySdConfig.getInstance(this).saveBlurayStateClose();
                    BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_PAUSE);
                    BlurayPreference.setBlueOpenStatus(this, false);
                    pauseBluray(false);
                } else if (intent.getAction().equals(ACTION_START)) {
                    // The open status is stored before the views are built. updateBlurayConfig
                    // runs last so that this app claims the filter and the previous owner is told
                    // to turn off.
                    BlurayPreference.setBlueOpenStatus(this, true);
                    updateNotifyView(true);
                    startView();
                    BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_START);
                    BluraySdConfig.getInstance(this).saveBlurayStateOpen();
                    Log.d("xzq", "ACTION_START: " );
                    updateBlurayConfig(this);
                } else if (intent.getAction().equals(NOTIFICATION_START)) {
                    showNotifyBarPush();
                } else if (intent.getAction().equals(NOTIFICATION_STOP)) {
                    clearNotifyBarPush();
                } else if (intent.getAction().equals(CUSTOM_SERVICE_ACTION)) {
                    // Received from another app's updateBlurayConfig; it only marks the filter off
                    // and hides the notification, leaving any overlays in place.
                    BlurayPreference.setBlueOpenStatus(this, false);
                    clearNotifyBarPush();
                    Log.d("xzq", "启动service成功" + getPackageName());
                } else if (intent.getAction().equals(ACTION_PAUSE_FOr_APP_INSTALL)) {
                    // Unlike ACTION_PAUSE, this keeps the open status and the notification
                    // unchanged because the filter comes back after the countdown.
                    BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_PAUSE);
                    pauseBluray(true);
                }
                // Any action string is recorded here, including ones no branch handles.
                currentStatus = intent.getAction();
            }
        }
        return START_STICKY;
    }


    /**
     * Creates each overlay only once and adds it to the window only when newly created. Later
     * calls just recolor the existing views from the stored settings, so repeated starts never add
     * duplicates. Calling stopTimer first ends any pause-for-install countdown.
     */
    private void startView() {
        if (params == null) {
            initWindowParams();
        }
        stopTimer();
        boolean isBlueInit = false;
        boolean isLightInit = false;
        if (mViewBlue == null) {
            mViewBlue = new BluRayView(this);
            isBlueInit = true;
        }
        double fenBlue = BlurayPreference.getBlueNumber(this) / 100.0;
        double endFenBlue = intensityMin + intensityMax * fenBlue;
        mViewBlue.setBackgroundColor(ColorHelper.getBlueColorInt((int) (endFenBlue * 255)));


        if (mViewLight == null) {
            mViewLight = new BluRayView(this);
            isLightInit = true;
        }
        double fenLight = BlurayPreference.getLightNumber(this) / 100.0;
        double endFenLight = dimmerMin + dimmerMax * fenLight;
        mViewLight.setBackgroundColor(ColorHelper.getBlackColorInt((int) (endFenLight * 255)));
        // The views are added only when initWindowParams has obtained the WindowManager.
        if (wm != null) {
            if (isBlueInit)
                wm.addView(mViewBlue, params);
            if (isLightInit)
                wm.addView(mViewLight, params);
        }
        BlurayPreference.setLastStartTime(this);
        Log.d(TAG, "startView: ");
    }


    /**
     * Order matters: the countdown is stopped before the views go, and the stop status is written
     * last.
     */
    private void stopBluRay() {
        stopTimer();
        updateNotifyView(false);
        destoryView();
        BlurayPreference.setScreenDimmerServiceStatus(this, ACTION_STOP);
    }

    private void stopTimer() {
        // Does nothing until the countdown has ticked at least once. It posts -1 so listeners know
        // the countdown ended.
        if (initSecond != 60 && timer != null) {
            initSecond = 60;
            timer.cancel();
            timer = null;
            EventBus.getDefault().post(new BlurayPauseTimeEvent(-1));
        }
    }


    private void pauseView() {
        Log.d(TAG, "pauseView: ");
        if (mViewBlue != null) {
            mViewBlue.setBackgroundColor(Color.TRANSPARENT);
        }
        if (mViewLight != null) {
            mViewLight.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Nulls each view after removing it, so the next startView creates and adds fresh ones.
     */
    private void destoryView() {
        if (wm != null) {
            if (mViewBlue != null) {
                wm.removeView(mViewBlue);
                mViewBlue = null;
            }
            if (mViewLight != null) {
                wm.removeView(mViewLight);
                mViewLight = null;
            }

        }
    }

    /**
     * Uses the same formula as startView, but only recolors a view that already exists; the number
     * is not stored, so startView later reads the preference instead.
     */
    @Subscribe
    public void onServiceBlueEvent(ServiceBlueEvent event) {
        if (mViewBlue != null) {
            double fen = event.number / 100.0;
            double endFen = intensityMin + intensityMax * fen;
            mViewBlue.setBackgroundColor(ColorHelper.getBlueColorInt((int) (endFen * 255)));
        }
    }

    @Subscribe
    public void onServiceLightEvent(ServiceLightEvent event) {
        if (mViewLight != null) {
            double fen = event.number / 100.0;
            double endFen = dimmerMin + dimmerMax * fen;
            mViewLight.setBackgroundColor(ColorHelper.getBlackColorInt((int) (endFen * 255)));
        }
    }

    @Subscribe
    public void onServicePauseEvent(ServicePauseEvent event) {
        // Pause and stop are not applied directly but re-sent as service intents, so they take the
        // same path as external commands.
        if (event != null) {
            if (event.event.equals(ACTION_PAUSE)) {
                pauseServiceIntent();
            } else if (event.event.equals(ACTION_STOP)) {
                stopServiceIntent();
            }
        }
    }

    @Subscribe
    public void onServiceStartEvent(ServiceStartEvent event) {
        if (event.event.equals(ACTION_START)) {
            startServiceIntent();
        }
    }

    /**
     * Reposts or cancels the last built notification without rebuilding it, so it keeps the switch
     * state from that build.
     */
    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        if (notification != null && notificationManager != null && event != null) {
            if (event.event.equals(NOTIFICATION_START)) {
                notificationManager.notify(BLUE_NOTIFICATION_ID, notification);
            } else if (event.event.equals(NOTIFICATION_STOP)) {
                notificationManager.cancel(BLUE_NOTIFICATION_ID);
            }
        }
    }

    @Subscribe
    public void onBluePushEvent(BluePushEvent event) {
        Log.d("???", "onBluePushEvent: ");
        if (bluePush != null && event != null && event.event.equals(BLUE_PUSH)) {
            notificationManager.notify(BLUE_PUSH_ID, bluePush);
            Log.d("???", "onBluePushEvent: ?");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first so no event handler touches the views while they are being removed.
        EventBus.getDefault().unregister(this);
        stopTimer();
        if (mViewBlue != null && wm != null) {
            wm.removeView(mViewBlue);
            mViewBlue = null;
        }
        if (mViewLight != null && wm != null) {
            wm.removeView(mViewLight);
            mViewLight = null;
        }
        // Restarts the service unless the last action was stop or none was recorded. The restart
        // intent has no action, so the new instance only runs onCreate.
        if (!TextUtils.isEmpty(currentStatus) && !currentStatus.equals(ACTION_STOP)) {
            try {
                Intent intent = new Intent(this, ScreenDimmerService.class);
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopServiceIntent() {
        Intent intent = new Intent(getApplicationContext(), ScreenDimmerService.class);
        intent.setAction(ScreenDimmerService.ACTION_STOP);
        startService(intent);
    }

    private void pauseServiceIntent() {
        Intent intent = new Intent(getApplicationContext(), ScreenDimmerService.class);
        intent.setAction(ScreenDimmerService.ACTION_PAUSE);
        startService(intent);
    }

    private void startServiceIntent() {
        Intent intent = new Intent(getApplicationContext(), ScreenDimmerService.class);
        intent.setAction(ScreenDimmerService.ACTION_START);
        startService(intent);
    }

    /**
     * Static so the countdown TimerTask and other callers can send an action to the service from
     * any context.
     */
    public static void startService(Context context, String action) {
        Intent intent = new Intent(context, ScreenDimmerService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Both variants remove the overlays. An install pause starts the countdown, and a user pause
     * stops any countdown and shows the off switch.
     */
    private void pauseBluray(boolean isPauseForInstall) {
        destoryView();
        if (isPauseForInstall) {
            // Cancels any running countdown so that repeated pause requests do not run two timers,
            // and the new countdown starts again from 60.
            if (timer != null) {
                timer.cancel();
                timer = null;
                initSecond = 60;
            }
            timer = new Timer();
            // counts down once per second and restarts the filter when it reaches zero
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Posts the current value before decrementing, so listeners see 60, 59, down
                    // to 0 on successive ticks.
                    EventBus.getDefault().post(new BlurayPauseTimeEvent(initSecond--));
                    // This becomes true on the tick that posted 1, the 60th tick, about 59 seconds
                    // after the first, and sends ACTION_START.
                    if (initSecond == 0) {
                        startService(ScreenDimmerService.this, ACTION_START);
                    }
                    // On the following tick the timer resets to 60 and cancels itself. If
                    // ACTION_START's startView reaches stopTimer first, that cancels it instead
                    // and posts -1.
                    if (initSecond == -1) {
                        initSecond = 60;
                        timer.cancel();
                        timer = null;
                    }
                }
            }, 0, 1000);
        } else {
            stopTimer();
            updateNotifyView(false);
        }

    }


}
