/*
 * Hosts the blue-light filter screen and switches between an "open" prompt and the settings view,
 * based on the stored open status in BlurayPreference. A tap on the open button, or a push
 * argument, leads through the tip dialog, the one-time guide activity or the overlay-permission
 * dialog before the filter is turned on through BluRaySettingView.openOrCloseBluray. EventBus
 * events for night mode, switch changes, permission return and pause time keep the settings view
 * in step. The `channel` field records where the open request came from, and the permission and
 * guide-result paths read it.
 */
package com.renrafen.blurayfilterlib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renrafen.blurayfilterlib.BluRayGuideActivity;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.BlurayTipDialog;
import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.event.BlurayPauseTimeEvent;
import com.renrafen.blurayfilterlib.event.BluraySwitchChangedEvent;
import com.renrafen.blurayfilterlib.event.FloatPermissionBackEvent;
import com.renrafen.blurayfilterlib.event.NightModeChangedEvent;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.blurayfilterlib.utils.BlurayUtils;
import com.renrafen.blurayfilterlib.utils.FloatingWindowUtils;
import com.renrafen.blurayfilterlib.view.BluRaySettingView;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝光过滤 fragemnt
 */

public class BluRayFragment extends Fragment {

    /**
     * Channel tags passed to openOrCloseBluray and into analytics maps, naming what triggered the
     * change.
     */
    public static final String CHANNEL_SWITCHER = "swticher";

    public static final String CHANNEL_AUTOTIMER = "autotimer";

    public static final String CHANNEL_PUSH = "push";

    public static final String CHANNEL_NOTIFIBAR = "notifibar";

    public static final String CHANNEL_SETTING = "settings";

    /**
     * Compared against requestCode in onActivityResult to recognise a return from the guide
     * activity.
     */
    public static final int REQUEST_CODE_GUIDE_PAGE = 1001;

    /**
     * Set by initArgument and startGuideActivtyFromPush, and read when the guide or permission
     * flow completes; only the permission-back handler resets it to the switcher value.
     */
    public String channel = "swticher";

    /**
     * Held between onAttach and onDetach and null otherwise, which is why the delayed and event
     * callbacks check it.
     */
    private Context mContext;

    private BluRaySettingView mBluRaySettingView;

    private RelativeLayout mOpenBluRayLayout;

    private Button mOpenBtn;

    /**
     * Cached so that onResume sends a page-view event only while the fragment is the visible page.
     */
    private boolean isVisibleToUser;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluray, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBluRaySettingView = view.findViewById(R.id.blu_ray_setting_view);
        mOpenBluRayLayout = view.findViewById(R.id.open_bluar_layout);
        mOpenBtn = view.findViewById(R.id.blu_ray_open_btn);
        //传给布局
        mBluRaySettingView.setBluRayFragment(this);
        // The initial layout follows the persisted open status: settings if the filter is on,
        // otherwise the open prompt.
        if (BlurayPreference.getBlueOpenStatus(mContext)) {
            showSettingLayout();
        } else {
            mOpenBluRayLayout.setVisibility(View.VISIBLE);
            mBluRaySettingView.setVisibility(View.GONE);
        }

        mOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If another app already uses the filter, only a tip dialog is shown and nothing
                // is opened here.
                if (BluraySdConfig.getInstance(mContext).isOtherAppOpenBluray(mContext)) {
                    Log.d("bluray", "其他应用已经打开过蓝光功能: ");
                    new BlurayTipDialog(mContext).show();
                } else {
                    Log.d("bluray", "其他应用没有打开过蓝光过滤功能: ");
                    LwpStatistics.sendEvent(mContext,"pro_bluray_switcher_btn_click");
                    // The guide is shown once; afterwards the overlay permission decides between
                    // opening directly and asking for permission.
                    if (!BlurayPreference.haveShowGuide(mContext)) {
                        //第一次点击蓝光开按钮
                        BluRayGuideActivity.launchActivity(BluRayFragment.this);

                    } else {
                        if (BlurayUtils.canDrawOverlayViews(mContext)) {
                            showSettingLayout();
                            // The switcher channel is used here regardless of `channel`, because
                            // this path is always a button tap.
                            mBluRaySettingView.openOrCloseBluray(true, CHANNEL_SWITCHER,false);
                        } else {
                            FloatingWindowUtils.getInstance().showSettingFloatingDialog(mContext);
                        }
                    }
                }
            }
        });
        // Runs on every view creation, so a push argument in the bundle can relaunch the guide
        // when the view is recreated, as long as the guide has not been shown yet.
        initArgument();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // setUserVisibleHint can be called before onAttach, when mContext is still null; in that
        // case onResume sends the page-view event instead.
        if (isVisibleToUser && mContext != null) {
            sendPvEvent(mContext);
        }
    }

    private void sendPvEvent(Context context){
        // The page-view event name depends on which layout the stored status selects, settings or
        // switcher.
        if (BlurayPreference.getBlueOpenStatus(mContext)) {
            LwpStatistics.sendEvent(context,"pro_bluray_settings_pv");
        } else {
            LwpStatistics.sendEvent(context,"pro_bluray_switcher_pv");
        }
    }


    private void showSettingLayout() {
        mOpenBluRayLayout.setVisibility(View.GONE);
        mBluRaySettingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not the view lifetime, so the handlers guard
        // against a null settings view or context.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("bluray", "onResume: ");
        // The layout is reapplied on resume because the stored status can change while another
        // screen is in front.
        if (!BlurayPreference.getBlueOpenStatus(mContext)) {
            //设置关闭状态
            mOpenBluRayLayout.setVisibility(View.VISIBLE);
            mBluRaySettingView.setVisibility(View.GONE);
        } else {
            //设置开启状态
            showSettingLayout();
            mBluRaySettingView.resetStatus(false);
        }

        if (isVisibleToUser){
            sendPvEvent(mContext);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NightModeChangedEvent event) {
        if (mBluRaySettingView != null) {
            mBluRaySettingView.resetStatus(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the guide: without overlay permission, the permission dialog opens after
        // 300 ms, provided the fragment is still attached by then.
        if (requestCode == REQUEST_CODE_GUIDE_PAGE) {
            if (!BlurayUtils.canDrawOverlayViews(mContext)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            FloatingWindowUtils.getInstance().showSettingFloatingDialog(mContext);
                        }
                    }
                }, 300);
            } else {
                Log.d("bluray", "onActivityResult: ");
                showSettingLayout();
                // With permission granted, the notification status is stored and the filter is
                // opened, tagged with the push channel when the guide came from a push.
                BlurayPreference.setNotificationOpenStatus(mContext, true);
                if (channel.equals(BluRayFragment.CHANNEL_PUSH)) {
                    mBluRaySettingView.openOrCloseBluray(true, CHANNEL_PUSH,true);
                } else {
                    mBluRaySettingView.openOrCloseBluray(true, CHANNEL_SWITCHER,true);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(final BluraySwitchChangedEvent event) {
        // This subscriber has no thread mode, so it runs on the posting thread; the UI reset and
        // analytics are posted to the view to run on its thread, while the preference is written
        // straight away.
        if (mBluRaySettingView != null && mContext != null) {
            BlurayPreference.setBlueOpenStatus(mContext, event.isOpen);
            mBluRaySettingView.post(new Runnable() {
                @Override
                public void run() {
                    mBluRaySettingView.resetStatus(true);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("switch_on", "" + event.isOpen);
                    // The analytics channel is fixed to autotimer for every switch-change event.
                    map.put("channel", CHANNEL_AUTOTIMER);
                    LwpStatistics.sendEvent(mContext,"pro_bluray_filterswitch",map);
                }
            });

        }
    }

    @Subscribe
    public void onEvent(FloatPermissionBackEvent event) {
        // Fired after the user returns from the permission screen. Unlike onActivityResult, this
        // path also stores the open status as true, then resets `channel` so a later tap is not
        // credited to push.
        if (mContext != null && BlurayUtils.canDrawOverlayViews(mContext)) {
            Log.d("bluray", "FloatPermissionBackEvent: ");
            BlurayPreference.setNotificationOpenStatus(mContext, true);
            BlurayPreference.setBlueOpenStatus(mContext, true);
            showSettingLayout();
            if (channel.equals(BluRayFragment.CHANNEL_PUSH)) {
                mBluRaySettingView.openOrCloseBluray(true, CHANNEL_PUSH,true);
            } else {
                mBluRaySettingView.openOrCloseBluray(true, CHANNEL_SWITCHER,true);
            }
            channel = CHANNEL_SWITCHER;
        } else{
            // Reached when there is no context or the permission is still missing; only a failure
            // event is sent.
            LwpStatistics.sendEvent(mContext,"pro_bluray_permissionDrawOver_failed");
        }
    }

    @Subscribe
    public void onEvent(BlurayPauseTimeEvent event) {
        if (mBluRaySettingView != null) {
            // Forwards the remaining pause seconds carried by the event to the settings view.
            mBluRaySettingView.updatePauseTime(event.currentSecond);
        }
    }


    private void initArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String blueOpen = bundle.getString("push_setting");
            String notiBooleanSwitch = bundle.getString("notification_setting");
            // Each flag only counts when its value equals its own key. Example: a bundle holding
            // both keys with matching values ends with the notifibar channel, because that check
            // runs second and overwrites push.
            if (!TextUtils.isEmpty(blueOpen) && blueOpen.equals("push_setting")) {
                channel = BluRayFragment.CHANNEL_PUSH;
                if (!BlurayPreference.haveShowGuide(mContext)) {
                    BluRayGuideActivity.launchActivity(this);
                }
            }
            if (!TextUtils.isEmpty(notiBooleanSwitch) && notiBooleanSwitch.equals("notification_setting")) {
                channel = CHANNEL_NOTIFIBAR;
            }
        }
    }

    /**
     * Public entry point for a push arriving while the fragment already exists; it sets the push
     * channel so the guide-result and permission paths tag the open with it.
     */
    public void startGuideActivtyFromPush() {
        channel = CHANNEL_PUSH;
        if (!BlurayPreference.haveShowGuide(mContext)) {
            BluRayGuideActivity.launchActivity(this);
        }
    }


}
