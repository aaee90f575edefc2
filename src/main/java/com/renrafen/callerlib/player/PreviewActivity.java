/*
 * Plays the video named by the "videoName" extra as a full-screen preview, with a button that
 * hands that name to CallerHelper.setCaller. Each lifecycle callback is forwarded to the player
 * view after the matching super call. As a result the player exists only between onStart and
 * onStop, and it plays only while the screen is resumed. The activity stays registered on EventBus
 * from onCreate to onDestroy, and it finishes when a DismissEvent arrives, such as the one
 * TipDialog posts.
 */
package com.renrafen.callerlib.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrafen.callerlib.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

/**
 * The caller video full screen, with a button that sets it.
 */
public class PreviewActivity extends AppCompatActivity {

    private APlayerView mPlayerView;

    /**
     * The "videoName" key must match the one read in onCreate.
     */
    public static void launcheActivity(Context context, String videoName) {
        context.startActivity(new Intent(context, PreviewActivity.class).putExtra("videoName", videoName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so a DismissEvent posted at any time while the screen exists closes
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_caller_preview);
        LwpStatistics.sendEvent(this, "pro_promoCallerActivity_preview_pv");
        final String videoName = getIntent().getStringExtra("videoName");
        mPlayerView = findViewById(R.id.preview_player);
        // Set before onStart, because the player is built only in onStart and only when a name is
        // present.
        mPlayerView.setVideoPath(videoName);
        findViewById(R.id.preview_set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LwpStatistics.sendEvent(PreviewActivity.this, "pro_promoCallerActivity_preview_set_click");
                // videoName is null when the launch intent had no extra.
                CallerHelper.setCaller(PreviewActivity.this, videoName);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.getPurePlayerView().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.getPurePlayerView().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.getPurePlayerView().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.getPurePlayerView().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs finish on the main thread whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DismissEvent event) {
        finish();
    }
}
