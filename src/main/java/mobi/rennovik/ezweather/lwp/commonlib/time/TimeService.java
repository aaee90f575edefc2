/*
 * Background work run once for each received intent. It restarts a ticker service, records an
 * activity event and handles the blue-light filter. When the filter timer is on, it starts or
 * stops the screen dimmer if the current minute equals the stored on or off time. When the filter
 * has never been turned on, it may post a reminder notification. Reminders come in two windows,
 * evening 19:00–22:59 and night 23:00–05:59, each with its own sent flag and last-sent time, and
 * each needs enough time since the last recorded screen-on: an hour in the evening, half an hour
 * at night.
 */
package mobi.rennovik.ezweather.lwp.commonlib.time;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.renrafen.amberutils.ToolUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.event.BluraySwitchChangedEvent;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.pushlib.TimeTickerService;

import java.util.Calendar;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwp.commonlib.utils.SharedPreUtil;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.lwpanalytics.StatisticalUtils;

import org.greenrobot.eventbus.EventBus;

public class TimeService extends IntentService {
    /**
     * Preference keys used below for the activity send time and the created flag.
     */
    public static final String LAST_SEND_TIME = "last_send_time";
    public static final String ALREADY_HAVE_CREATE = "already_have_create";

    private Context context;

    /**
     * 1000 × 60 × 60 = 3,600,000 ms. The evening reminder needs the full value; the night reminder
     * needs half of it, 1,800,000 ms (30 minutes).
     */
    private long LIMIT_TIME = 1000 * 60 * 60;//一小时

    public TimeService() {
        super("TimeService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored once here so the handler and its helpers can use the service as their context.
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the ticker service fails to start, the error is logged and the rest of the work still
        // runs.
        try {
            context.startService(new Intent(context, TimeTickerService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //统计相关
        StatisticalUtils.sendActiveEvent(context);
        // After the event is sent, stores the current time under LAST_SEND_TIME and resets the
        // ALREADY_HAVE_CREATE flag to false.
        SharedPreUtil.putWallActiveSendTime(context, LAST_SEND_TIME, System.currentTimeMillis());
        SharedPreUtil.putHaveSend(context, ALREADY_HAVE_CREATE, false);

        // shouldOpenBluRay matches only the exact hour and minute, so the switch happens only if
        // an intent is handled within that minute. A null result leaves the filter state
        // unchanged.
        if (BlurayPreference.getTimerOpenStatus(context)) {
            String result = shouldOpenBluRay();
            Log.d("xzq", "onHandleIntent: " + result);
            if (result != null) {
                boolean open = false;
                if (result.equals("start_service")) {
                    open = true;
                    ScreenDimmerService.startService(this, "start_service");
                } else {
                    ScreenDimmerService.startService(this, "stop_service");
                }
                // The saved state and the posted event both follow the action just taken, so event
                // bus listeners see the new on/off state.
                BlurayPreference.setBlueOpenStatus(context, open);
                EventBus.getDefault().post(new BluraySwitchChangedEvent(open));
            }
        }

        // Reminders are considered only while the filter has never been turned on.
        if (!BlurayPreference.haveOpenBluray(context)) {

            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            boolean isNewDay = ToolUtils.isNewDay(BlurayPreference.getLastSendBluePushTimeOne(context));
            // Checked only when isNewDay accepts the evening last-sent time; otherwise a set
            // evening flag is cleared instead. For example, at 20:15 with the last screen-on at
            // 19:00 (75 minutes ago, over the hour) the reminder is posted.
            if (isNewDay) {
                if (currentHour >= 19 && currentHour < 23) {
                    //晚上推送开关
                    if (!BlurayPreference.getNightBluePushStatus(context)) {

                        Log.d("xzq", "time" + ((System.currentTimeMillis() - BlurayPreference.getLastScreenOnTime(context)) / (1000 * 60)));
                        //未打开过 并且睡眠时间达到preset的最大的时间值
                        if (BlurayPreference.getLastScreenOnTime(context) != 0
                                && System.currentTimeMillis() - BlurayPreference.getLastScreenOnTime(context) >= LIMIT_TIME) {
                            //推送启动滤蓝光
                            showBluRayPush(this);
                            // The flag and the stored send time are updated together, so later
                            // runs in the same window do not repeat the reminder.
                            BlurayPreference.setNightBluePushStatus(context, true);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("pushTime", "night");
                            LwpStatistics.sendEvent(context, "pro_bluray_eyecarePush_show", map);

                            //已经提示过不再提示 并且刷新上次提示的时间
                            BlurayPreference.setLastSendBluePushTimeOne(context);
                        }
                    }
                }
            } else if (BlurayPreference.getNightBluePushStatus(context)) {
                //不是新的一天清零状态
                BlurayPreference.setNightBluePushStatus(context, false);
            }

            // The night window has its own last-sent time and flag, so both reminders can fire on
            // the same night. Hours 23 and 0–5 qualify, and 30 minutes since the last screen-on is
            // enough; for example, 40 minutes at 01:00 posts it. When isNewDay rejects the time, a
            // set night flag is cleared instead.
            boolean isNewDayTwo = ToolUtils.isNewDay(BlurayPreference.getLastSendBluePushTimeTwo(context));
            if (isNewDayTwo) {
                //凌晨只需要达到一半的时间值
                if (currentHour >= 23 || currentHour <= 5) {
                    //凌晨推送开关
                    if (!BlurayPreference.getDawnBluePushStatus(context)) {

                        Log.d("xzq", "time" + ((System.currentTimeMillis() - BlurayPreference.getLastScreenOnTime(context)) / (1000 * 60)));
                        //未打开过 并且睡眠时间达到preset的最大的时间值
                        if (BlurayPreference.getLastScreenOnTime(context) != 0
                                && System.currentTimeMillis() - BlurayPreference.getLastScreenOnTime(context) >= 0.5 * LIMIT_TIME) {
                            //推送启动滤蓝光
                            showBluRayPush(this);
                            BlurayPreference.setDawnBluePushStatus(context, true);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("pushTime", "midnight");
                            LwpStatistics.sendEvent(context, "pro_bluray_eyecarePush_show", map);

                            //已经提示过不再提示 并且刷新上次提示的时间
                            BlurayPreference.setLastSendBluePushTimeTwo(context);
                        }
                    }
                }
            } else if (BlurayPreference.getDawnBluePushStatus(context)) {
                //不是新的一天清零状态
                BlurayPreference.setDawnBluePushStatus(context, false);
            }

        }
    }

    private void showBluRayPush(Context context) {
        // If the config reports the filter as already used, no notification is posted; the caller
        // still sets its flag and sends the show event.
        if (!BluraySdConfig.getInstance(context).isBlurayHaveUsed()) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this);
            builder.setAutoCancel(true);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.blue_push_view);

            // Explicit intent naming the splash activity by class name in this package, with a
            // push_setting extra attached.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context
                    .getPackageName(), "mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity"));
            intent.putExtra("push_setting", "push_setting");

            // The request code and notification id come from ScreenDimmerService, so posting again
            // replaces an earlier reminder instead of adding another.
            PendingIntent pendingNotifyIntent = PendingIntent.getActivity(context, ScreenDimmerService.BLUE_PUSH_REQUEST_CODE,
                    intent, 0);
            builder.setContent(remoteView);
            builder.setSmallIcon(R.drawable.bluray_push_icon);

            builder.setContentIntent(pendingNotifyIntent);
            Notification notification = builder.build();
            // Only the default sound is requested for the notification.
            notification.defaults = Notification.DEFAULT_SOUND;
            notificationManager.notify(ScreenDimmerService.BLUE_PUSH_ID, notification);
        }
    }

    /**
     * Returns "start_service" when the current hour and minute equal the stored on time, else
     * "stop_service" when they equal the off time, else null. If both stored times are the same,
     * start wins; for example, on 22:30, off 22:30 and now 22:30 gives "start_service".
     */
    private String shouldOpenBluRay() {
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
        int onHour = BlurayPreference.getTimerOnHour(context);
        int onMinute = BlurayPreference.getTimerOnMinute(context);
        int offHour = BlurayPreference.getTimerOffHour(context);
        int offMinute = BlurayPreference.getTimerOffMinute(context);

        if (onHour == nowHour && onMinute == nowMinute) {
            return "start_service";
        }

        if (offHour == nowHour && offMinute == nowMinute) {
            return "stop_service";
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
