/*
 * Shows a promotional screen that previews a caller video and lets the user apply it or open a
 * full preview. The video name arrives as the "videoName" intent extra. It is handed unchanged to
 * the player view, to CallerHelper.setCaller and to PreviewActivity. Lifecycle callbacks are
 * forwarded to the embedded player, and a DismissEvent on the default EventBus closes the screen.
 * On creation, a package name read from remote config is stored in CallerPreferce when it is
 * non-empty.
 */
package com.renrafen.callerlib.player;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrafen.amberutils.StatusBarUtil;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.callerlib.R;
import com.renrafen.callerlib.player.util.CallerPreferce;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallerGuideActivity extends AppCompatActivity {

    private TextView mApplyBtn;
    private RelativeLayout mTopLayout;
    private TextView mPreviewBtn;
    private String videoName;
    private APlayerView mAPlayerView;
    private ImageView mBgImg;
    private ImageView mCloseImg;
    private String callerPkgName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any other setup and unregistered in onDestroy, so a DismissEvent can
        // close the screen at any point in its life.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_caller_guide);
        StatusBarUtil.setTranslucent(this);
        LwpStatistics.sendEvent(this, "pro_promoCallerActivity_pv");
        // Read before initView, which passes it to the player view.
        videoName = getIntent().getStringExtra("videoName");

        // Must run before onStart, because every lifecycle method below dereferences mAPlayerView,
        // which is assigned here.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback is passed to the inner player, so it gets the same start,
        // resume, pause, stop and destroy sequence as the activity.
        mAPlayerView.getPurePlayerView().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAPlayerView.getPurePlayerView().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAPlayerView.getPurePlayerView().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAPlayerView.getPurePlayerView().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAPlayerView.getPurePlayerView().onDestroy();
        // Unregistered after the player is destroyed, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        mApplyBtn = findViewById(R.id.apply_caller_btn);
        mTopLayout = findViewById(R.id.top_layout);
        mPreviewBtn = findViewById(R.id.preview_caller_btn);
        mAPlayerView = findViewById(R.id.caller_preview);
        mAPlayerView.setVideoPath(videoName);
        mBgImg = findViewById(R.id.caller_preview_bg);
        mCloseImg = findViewById(R.id.close_img);

        //设置背景图片
        Drawable bg_preview = ToolUtils.loadApkResources(this, getPackageName(), "bg_preview");
        // When no "bg_preview" drawable is found, the background set by the layout stays.
        if (bg_preview != null) {
            mBgImg.setImageDrawable(bg_preview);
        }


        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LwpStatistics.sendEvent(CallerGuideActivity.this, "pro_promoCallerActivity_close_click");
                finish();
            }
        });
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LwpStatistics.sendEvent(CallerGuideActivity.this, "pro_promoCallerActivity_set_click");
                // Reuses or copies the video, records its path and shows the setup dialog; see
                // CallerHelper.setCaller.
                CallerHelper.setCaller(CallerGuideActivity.this, videoName);
            }
        });
        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LwpStatistics.sendEvent(CallerGuideActivity.this, "pro_promoCallerActivity_previewbtn_click");
                PreviewActivity.launcheActivity(CallerGuideActivity.this, videoName);

            }
        });
    }

    /**
     * Delivered on the main thread because finish() must run there. EventBus delivers the event to
     * every registered subscriber, so each open guide screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DismissEvent event) {
        finish();
    }


    private void initData() {
        //init pkgname from firebase
        callerPkgName = FirebaseRemoteConfig.getInstance().getString("caller_pkg_name");
        Log.d("xzq", "initData: " + callerPkgName);
        if (!TextUtils.isEmpty(callerPkgName)) {
            CallerPreferce.setCallerPkgName(CallerGuideActivity.this, callerPkgName);
        }

    }

}
