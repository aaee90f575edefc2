/*
 * Builds the blue-light filter settings screen and keeps its switches, seek bars, timer tiles and
 * pause row in step with BlurayPreference values. Each user change is written back to preferences,
 * logged through LwpStatistics, and passed to ScreenDimmerService as a startService action string;
 * live slider moves are sent as EventBus events instead. The isFromOut flag is shared by the
 * filter switch listener and the code that moves that switch, so a switch change made in code can
 * skip the listener's own start or stop. The tutorial row launches the guide only after
 * setBluRayFragment has supplied a fragment. updatePauseTime posts its text change through pauseTv
 * rather than setting it directly.
 */
package com.renrafen.blurayfilterlib.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrafen.blurayfilterlib.BluRayGuideActivity;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.event.ServiceBlueEvent;
import com.renrafen.blurayfilterlib.event.ServiceLightEvent;
import com.renrafen.blurayfilterlib.fragment.BluRayFragment;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.blurayfilterlib.utils.ColorShadesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import org.greenrobot.eventbus.EventBus;

public class BluRaySettingView extends LinearLayout implements View.OnClickListener {

    private View mSettingView;
    private Context mContext;

    private SwitchCompat filterStatus;
    private SwitchCompat timerStatus;
    private SwitchCompat notificationStatus;

    private AppCompatSeekBar dimmerBar;
    private AppCompatSeekBar intensityBar;

    private TextView intensityPercent;
    private TextView dimmerPercent;
    private TextView pauseTv;

    private TextView timerOnTv;
    private TextView timerOffTv;

    private TextView timerTitleTv;

    private LinearLayout pauseLayout;

    private RelativeLayout learnLayout;

    private TextView timerOffTipTv;
    private TextView timerOnTipTv;

    private LinearLayout mTimerOnBgLayout;
    private LinearLayout mTimerOffBgLayout;

    private BluRayFragment bluRayFragment;

    /**
     * When true, the next filterStatus change callback skips both the preference write and the
     * service start or stop, and clears the flag itself.
     */
    private boolean isFromOut = false;

    public BluRaySettingView(Context context) {
        super(context);
        init(context);
    }

    public BluRaySettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Because this view is passed as the root, the layout's children are attached directly to
        // this LinearLayout, and the returned view is this view itself.
        mSettingView = LayoutInflater.from(context).inflate(R.layout.fragment_blurfilter_setting, this);
        initView(mSettingView);
    }


    /**
     * Until this is called, tapping the learn row only sends its statistics event and opens no
     * guide.
     */
    public void setBluRayFragment(BluRayFragment bluRayFragment) {
        this.bluRayFragment = bluRayFragment;
    }

    /**
     * A true byNotification sets the skip flag before filterStatus.setChecked, so syncing the
     * switch from preferences does not start or stop the service a second time. The flag is
     * cleared afterwards, also when the switch already matched and no change callback ran.
     */
    public void resetStatus(boolean byNotification) {
        if (byNotification) {
            isFromOut = true;
        }
        notificationStatus.setChecked(BlurayPreference.getNotificationOpenStatus(mContext));
        timerStatus.setChecked(BlurayPreference.getTimerOpenStatus(mContext));
        filterStatus.setChecked(BlurayPreference.getBlueOpenStatus(mContext));
        isFromOut = false;
    }

    private void initView(View mSettingView) {
        filterStatus = mSettingView.findViewById(R.id.blue_filter_status);
        timerStatus = mSettingView.findViewById(R.id.blue_timer_status);
        notificationStatus = mSettingView.findViewById(R.id.blue_notification_status);
        dimmerBar = mSettingView.findViewById(R.id.dimmer_bar);
        intensityBar = mSettingView.findViewById(R.id.intensity_bar);
        intensityPercent = mSettingView.findViewById(R.id.tv_intensity_percent);
        dimmerPercent = mSettingView.findViewById(R.id.tv_dimmer_percent);
        pauseTv = mSettingView.findViewById(R.id.tv_pause);
        timerOnTv = mSettingView.findViewById(R.id.tv_timer_on);
        timerOffTv = mSettingView.findViewById(R.id.tv_timer_off);
        timerTitleTv = mSettingView.findViewById(R.id.tv_timer_title);
        learnLayout = mSettingView.findViewById(R.id.learn_layout);
        pauseLayout = mSettingView.findViewById(R.id.pause_layout);
        timerOffTipTv = mSettingView.findViewById(R.id.turn_off_tip_tv);
        timerOnTipTv = mSettingView.findViewById(R.id.turn_on_tip_tv);
        mTimerOnBgLayout = mSettingView.findViewById(R.id.timer_on_bg_layout);
        mTimerOffBgLayout = mSettingView.findViewById(R.id.timer_off_bg_layout);


        // The switches are set from preferences before any listener is attached, so this first
        // sync starts no service, writes no preference and sends no event.
        notificationStatus.setChecked(BlurayPreference.getNotificationOpenStatus(mContext));
        timerStatus.setChecked(BlurayPreference.getTimerOpenStatus(mContext));
        filterStatus.setChecked(BlurayPreference.getBlueOpenStatus(mContext));

        initRegulator();

        // Each toggle stores the choice, sends notification_start or notification_stop to the
        // service, and logs switch_on as "true" or "false".
        notificationStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BlurayPreference.setNotificationOpenStatus(mContext, isChecked);
                HashMap<String, String> eventMap = new HashMap<>();
                if (isChecked) {
                    eventMap.put("switch_on", "true");

                    ScreenDimmerService.startService(mContext, "notification_start");
                } else {
                    eventMap.put("switch_on", "false");

                    ScreenDimmerService.startService(mContext, "notification_stop");
                }
                LwpStatistics.sendEvent(mContext, "pro_bluray_settings_notifibar", eventMap);
            }
        });

        timerStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BlurayPreference.setTimerOpenStatus(mContext, isChecked);


                HashMap<String, String> eventMap = new HashMap<>();
                if (isChecked) {
                    // Turning the timer on also turns the filter on at once when it is off and the
                    // current time falls inside the saved window. Passing true makes the filter
                    // switch listener skip its own handling, so the service is started only once,
                    // through openOrCloseBluray.
                    if (!filterStatus.isChecked() && TimeUtils.isInBluRayTime(mContext)) {
                        openOrCloseBluray(true, "autotimer", true);
                    }
                    eventMap.put("switch_on", "true");

                } else {
                    eventMap.put("switch_on", "false");
                }

                // Rerun after every toggle so the tip colours, time colours and tile backgrounds
                // match the new timer state.
                initTimerClickListener();

                LwpStatistics.sendEvent(mContext, "pro_bluray_settings_autotimer", eventMap);
            }
        });

        filterStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change set from outside has already been handled; skip it once
                if (isFromOut) {
                    isFromOut = false;
                } else {
                    // Here the change came from a user tap: the state is saved first, then the
                    // service is started or stopped with "settings" as the channel.
                    BlurayPreference.setBlueOpenStatus(mContext, isChecked);
                    openOrCloseBluray(isChecked, "settings");
                }
            }
        });

        // Handled by onClick below, which acts only on the pause row.
        pauseLayout.setOnClickListener(this);

        learnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bluRayFragment != null) {
                    BluRayGuideActivity.launchActivity(bluRayFragment);
                }
                LwpStatistics.sendEvent(mContext, "pro_bluray_setting_tutorial");
            }
        });

        initTimerClickListener();
    }

    /**
     * Saves the new state and moves the switch to match, then starts or stops the service. With
     * isFromOut true, a real switch change lets the listener consume the flag and do nothing. The
     * flag is reset after setChecked anyway, because no callback runs when the switch already
     * matched.
     */
    public void openOrCloseBluray(boolean isOpen, String trigger, boolean isFromOut) {
        Log.d("xzq", "openOrCloseBluray: " + isFromOut);
        this.isFromOut = isFromOut;
        BlurayPreference.setBlueOpenStatus(mContext, isOpen);
        filterStatus.setChecked(isOpen);
        this.isFromOut = false;
        openOrCloseBluray(isOpen, trigger);
    }

    /**
     * Expects the caller to have saved the open state already. On open it marks first use once in
     * both BlurayPreference and BluraySdConfig, logs pro_bluray_filterswitch with the trigger as
     * channel, then sends start_service. On close it logs the same event and sends stop_service.
     */
    private void openOrCloseBluray(boolean isOpen, String trigger) {
        if (isOpen) {
            if (!BlurayPreference.haveOpenBluray(mContext)) {
                BlurayPreference.setHaveOpenBlueray(mContext);
            }
            if (!BluraySdConfig.getInstance(mContext).isBlurayHaveUsed()) {
                BluraySdConfig.getInstance(mContext).saveBlurayUsedState();
            }
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("switch_on", "true");
            eventMap.put("channel", trigger);
            LwpStatistics.sendEvent(mContext, "pro_bluray_filterswitch", eventMap);

            ScreenDimmerService.startService(mContext, "start_service");
        } else {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("switch_on", "false");
            eventMap.put("channel", trigger);
            LwpStatistics.sendEvent(mContext, "pro_bluray_filterswitch", eventMap);

            ScreenDimmerService.startService(mContext, "stop_service");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the pause row does something only while the filter is on and the stored service
        // status is exactly start_service. In every other case the tap is ignored.
        if (id == R.id.pause_layout && BlurayPreference.getBlueOpenStatus(mContext) &&
                BlurayPreference.getScreenDimmerServiceStatus(mContext).equals("start_service")) {

            LwpStatistics.sendEvent(mContext, "pro_bluray_settings_pause60s");

            ScreenDimmerService.startService(mContext, "pause_service_for_app_install");
        }
    }


    private void initRegulator() {
        setDimmer();
        setIntensity();
    }

    /**
     * The bar runs from 0 to 100. The label and the bar start from the saved light number, cut
     * down to an int.
     */
    private void setDimmer() {
        dimmerBar.setMax(100);
        dimmerPercent.setText(ColorShadesUtils.getPercent((int) BlurayPreference.getLightNumber(mContext), 100));
        dimmerBar.setProgress((int) BlurayPreference.getLightNumber(mContext));
        dimmerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dimmerPercent.setText(ColorShadesUtils.getPercent(seekBar.getProgress(), 100));
                if (BlurayPreference.getBlueOpenStatus(mContext) && !BlurayPreference.getScreenDimmerServiceStatus(mContext).equals("pause_service")) {
                    EventBus.getDefault().post(new ServiceLightEvent(seekBar.getProgress()));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BlurayPreference.setLightNumber(mContext, seekBar.getProgress());
            }
        });
    }


    /**
     * Works like the dimmer bar: the same 0 to 100 range and percent label. Live values are posted
     * as ServiceBlueEvent under the same on-and-not-paused check, and the value is stored when the
     * user releases the bar.
     */
    private void setIntensity() {
        intensityPercent.setText(ColorShadesUtils.getPercent((int) BlurayPreference.getBlueNumber(mContext), 100));
        intensityBar.setMax(100);
        intensityBar.setProgress((int) BlurayPreference.getBlueNumber(mContext));
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BlurayPreference.setBlueNumber(mContext, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
                intensityPercent.setText(ColorShadesUtils.getPercent(progress, 100));
                if (BlurayPreference.getBlueOpenStatus(mContext) && !BlurayPreference.getScreenDimmerServiceStatus(mContext).equals("pause_service")) {
                    EventBus.getDefault().post(new ServiceBlueEvent(seekBar.getProgress()));
                }
            }
        });
    }


    /**
     * Reads both saved timer times, formats them by the system 24-hour setting, styles the tiles
     * by the timer switch state, and sets up the time pickers. With an on time of 22:05 the label
     * reads "22:05" in 24-hour mode, or "10:05PM" under an English locale in 12-hour mode.
     */
    private void initTimerClickListener() {
        int onHour = BlurayPreference.getTimerOnHour(mContext);
        int onMinute = BlurayPreference.getTimerOnMinute(mContext);
        int offHour = BlurayPreference.getTimerOffHour(mContext);
        int offMinute = BlurayPreference.getTimerOffMinute(mContext);

        // One Date is reused for both labels: today's date with its hour and minute replaced. Only
        // the time part reaches the output, so seconds and date never show.
        Date date = new Date();
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);

        SimpleDateFormat sdf;
        if (is24HourFormat) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
        }
        date.setHours(onHour);
        date.setMinutes(onMinute);
        timerOnTv.setText(sdf.format(date));

        date.setHours(offHour);
        date.setMinutes(offMinute);
        timerOffTv.setText(sdf.format(date));

        // Timer on gives highlighted tip colours, white times and the "on" tile background; timer
        // off gives unselected tip colours and 60% white times.
        if (BlurayPreference.getTimerOpenStatus(mContext)) {
            timerOnTipTv.setTextColor(mContext.getResources().getColor(R.color.tool_thumb_true));
            timerOffTipTv.setTextColor(mContext.getResources().getColor(R.color.tool_thumb_true));
            timerOnTv.setTextColor(mContext.getResources().getColor(R.color.white));
            timerOffTv.setTextColor(mContext.getResources().getColor(R.color.white));

            mTimerOnBgLayout.setBackgroundResource(R.drawable.selector_timer_on_bg);
            mTimerOffBgLayout.setBackgroundResource(R.drawable.selector_timer_on_bg);
        } else {
            timerOnTipTv.setTextColor(mContext.getResources().getColor(R.color.tool_thumb_unselected));
            timerOffTipTv.setTextColor(mContext.getResources().getColor(R.color.tool_thumb_unselected));
            timerOnTv.setTextColor(mContext.getResources().getColor(R.color.white_60));
            timerOffTv.setTextColor(mContext.getResources().getColor(R.color.white_60));

            mTimerOnBgLayout.setBackgroundResource(R.drawable.selector_timer_off_bg);
            mTimerOffBgLayout.setBackgroundResource(R.drawable.selector_timer_off_bg);
        }

        mTimerOnBgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onHour and onMinute are captured when the listener is built. Because this method
                // reruns after each pick, the next dialog opens at the latest saved time.
                TimePickerDialog dialog = new TimePickerDialog(mContext, TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        BlurayPreference.setTimerOnHour(mContext, hourOfDay);
                        BlurayPreference.setTimerOnMinute(mContext, minute);

                        // Rebuilds the labels and the listeners so they show the time just picked.
                        initTimerClickListener();

                        // Picking a time while the timer is off turns the timer switch on. That
                        // runs its listener, which saves the state, may turn the filter on,
                        // restyles the tiles and logs the change.
                        if (!BlurayPreference.getTimerOpenStatus(mContext)) {
                            timerStatus.setChecked(true);
                        }
                    }
                }, onHour, onMinute, is24HourFormat);
                dialog.show();
            }
        });

        mTimerOffBgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(mContext, TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        BlurayPreference.setTimerOffHour(mContext, hourOfDay);
                        BlurayPreference.setTimerOffMinute(mContext, minute);

                        initTimerClickListener();

                        if (!BlurayPreference.getTimerOpenStatus(mContext)) {
                            timerStatus.setChecked(true);
                        }
                    }
                }, offHour, offMinute, is24HourFormat);
                dialog.show();
            }
        });
    }

    /**
     * Text shown on the pause row. This default label stands whenever no countdown is running.
     */
    private String currentStatus = "Pause for 60s (For app installation)";

    /**
     * Shows the remaining time as "00:SS", so 42 gives "00:42" and 7 gives "00:07". Zero or a
     * negative value brings back the default label. The runnable reads the field when it runs, so
     * if several posts are queued the latest value wins.
     */
    public void updatePauseTime(int time) {
        if (time >= 10) {
            currentStatus = "00:" + time;
        } else if (time > 0 && time < 10) {
            currentStatus = "00:0" + time;
        } else {
            currentStatus = "Pause for 60s (For app installation)";
        }
        pauseTv.post(new Runnable() {
            @Override
            public void run() {
                pauseTv.setText(currentStatus);
            }
        });
    }

}
