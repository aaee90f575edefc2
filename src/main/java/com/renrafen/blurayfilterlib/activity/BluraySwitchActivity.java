/*
 * Shows a full-screen, top-gravity window that flips the screen filter to the opposite of its
 * stored state, plays the matching Lottie turn-on or turn-off animation, and requests a native ad
 * alongside it. Control runs onCreate → initWindow/findView → initData, which picks on or off,
 * logs a stat, starts the ad request and starts the animation. When the animation ends,
 * startShowAd calls ScreenDimmerService.startService and posts a NightModeChangedEvent. If an ad
 * view was already added, it then runs startTransAnim to shrink and move the icon and text, and
 * showAd slides the ad in. The flag isAnimationEnd gates tap-to-close, and isLoadingAd gates the
 * back button. The class also nests a slide-from-top transition and a SharedPreferences helper for
 * a last-show timestamp.
 */
package com.renrafen.blurayfilterlib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.transition.Slide;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.R;
import com.renrafen.blurayfilterlib.event.NightModeChangedEvent;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.view.TimeUtils;
import com.amberweather.sdk.amberadsdk.manager.AmberNativeManager;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.Arrays;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import org.greenrobot.eventbus.EventBus;

public class BluraySwitchActivity extends AppCompatActivity {

    private Context mContext;
    private Window mWindow;
    private WindowManager.LayoutParams mWindowAttributes;
    /**
     * True when this run turns the filter on. initData sets it to the inverse of the stored
     * status, so each launch flips the filter.
     */
    private boolean isOpenBluray;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Stays false until the switch animation ends. Root taps before that are ignored, so the
     * activity cannot close before startShowAd has switched the service.
     */
    private boolean isAnimationEnd;

    private TextView mBluraySwitchTipTv;
    private TextView mBlurayTimeTipTv;
    /**
     * Starts true so back presses are swallowed. It is cleared when startShowAd finds no ad, or
     * once the shrink animation ends and the ad is shown.
     */
    private boolean isLoadingAd = true;
    private String actionType;

    private ViewGroup mNativeAdContainer;
    private LottieAnimationView mLottieTurnOnAnimView;
    private LottieAnimationView mLottieTurnOffAnimView;
    private RelativeLayout rootLayout;
    /**
     * Shared parameter map for LwpStatistics events. It is cleared before each new set of
     * parameters, and the ad page-view event reuses whatever startShowAd put in it.
     */
    private HashMap<String, String> keyMap = new HashMap<>(1);

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context, such as a service
     * or a notification action.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BluraySwitchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initWindow and findView must run before initData, which reads the views they resolve.
        setContentView(R.layout.activity_bluray_setting);
        initWindow();
        findView();
        initData();
    }

    private void findView() {
        mLottieTurnOnAnimView = findViewById(R.id.lottie_animation_view_turnon);
        mLottieTurnOffAnimView = findViewById(R.id.lottie_animation_view_turnoff);
        mNativeAdContainer = findViewById(R.id.bluray_ad_container);
        mBluraySwitchTipTv = findViewById(R.id.bluray_switch_tip);
        mBlurayTimeTipTv = findViewById(R.id.bluray_switch__time_tip);
        rootLayout = findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimationEnd) {
                    finish();
                }
            }
        });
    }

    /**
     * Returns without requesting if the app id or the unit id is empty. The container then stays
     * empty, and startShowAd skips the ad transition.
     */
    private void loadAdData(String adUnitId) {
        String adAppId = getString(R.string.amber_ad_app_id);
        if (TextUtils.isEmpty(adAppId) || TextUtils.isEmpty(adUnitId)) {
            return;
        }

        AmberViewBinder amberViewBinder =  new AmberViewBinder.Builder(R.layout.include_item_ad)
                .mainImageId(R.id.iv_ad_facebook_big_img)
                .iconImageId(R.id.iv_ad_facebook_icon)
                .privacyInformationIconImageId(R.id.iv_ad_facebook_adchoice)
                .callToActionId(R.id.tv_ad_facebook_todo)
                .textId(R.id.tv_ad_facebook_desc)
                .titleId(R.id.tv_ad_facebook_title)
                .build();

        AmberNativeManager nativeAdLoader = new AmberNativeManager(mContext.getApplicationContext(),
                adAppId, adUnitId, amberViewBinder,
                new AmberNativeEventListener() {
                    @Override
                    public void onNativeAdLoaded(AmberNativeAd nativeAd) {
                        // The ad is added to a container that initData set to GONE, so it only
                        // appears through showAd. If it loads after the switch animation has
                        // ended, startShowAd has already seen an empty container, and the ad stays
                        // hidden for this run.
                        View adView = nativeAd.createAdView(mNativeAdContainer);
                        TextView mAdCallToAction = adView.findViewById(R.id.tv_ad_facebook_todo);
                        ImageView mAdIcon = adView.findViewById(R.id.iv_ad_facebook_big_img);
                        TextView mAdHeadline = adView.findViewById(R.id.tv_ad_facebook_title);
                        TextView mAdBody = adView.findViewById(R.id.tv_ad_facebook_desc);

                        nativeAd.renderAdView(adView);
                        nativeAd.prepare(adView, Arrays.asList(new View[]{mAdCallToAction, mAdIcon}));

                        // Clears any earlier ad, such as one from a run started by onNewIntent, so
                        // ads replace each other instead of stacking.
                        if (mNativeAdContainer.getChildCount() > 0) {
                            mNativeAdContainer.removeAllViews();
                        }

                        mNativeAdContainer.addView(adView);
                        Log.d("dbg", "onNativeAdLoaded: ");
                    }

                    @Override
                    public void onNativeAdFailed(String errorCode) {

                    }

                    @Override
                    public void onNativeAdClick(AmberNativeAd nativeAd) {
                        // Clicking the ad closes the activity.
                        finish();
                    }

                    @Override
                    public void onNativeAdImpression(AmberNativeAd nativeAd) {

                    }

                    @Override
                    public void onNativeAdRequest(AmberNativeAd nativeAd) {

                    }

                });
        nativeAdLoader.requestAd();
    }

    /**
     * Pins the window to the top at full width and height. FLAG_NOT_TOUCH_MODAL lets touches
     * outside the window's bounds go to windows behind it.
     */
    private void initWindow() {
        mWindow = getWindow();
        mWindow.setGravity(Gravity.TOP);
        mWindowAttributes = mWindow.getAttributes();
        mWindowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowAttributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindow.setAttributes(mWindowAttributes);
    }

    /**
     * Runs from onCreate and from onNewIntent, so it resets the UI each time. It hides the ad and
     * the time tip and restores the tip color that startShowAd changes.
     */
    private void initData() {
        isAnimationEnd = false;
        mNativeAdContainer.setVisibility(View.GONE);
        mBlurayTimeTipTv.setVisibility(View.INVISIBLE);
        mBluraySwitchTipTv.setTextColor(getResources().getColor(R.color.black));
        // Example: a stored status of false makes isOpenBluray true, which selects "on", the
        // turn-on animation and the open ad unit.
        isOpenBluray = !BlurayPreference.getBlueOpenStatus(BluraySwitchActivity.this);
        String adUnitId;
        if (isOpenBluray) {
            actionType = "on";
            adUnitId = getString(R.string.amber_ad_bluray_open_id);
            mLottieTurnOnAnimView.setVisibility(View.VISIBLE);
            mLottieTurnOffAnimView.setVisibility(View.INVISIBLE);
            mBluraySwitchTipTv.setText(getString(R.string.bluray_turnon));
        } else {
            actionType = "off";
            adUnitId = getString(R.string.amber_ad_bluray_close_id);
            mLottieTurnOnAnimView.setVisibility(View.INVISIBLE);
            mLottieTurnOffAnimView.setVisibility(View.VISIBLE);
            mBluraySwitchTipTv.setText(getString(R.string.bluray_turnoff));
        }
        keyMap.clear();
        keyMap.put("actiontype", actionType);
        LwpStatistics.sendEvent(this, "pro_bluray_switchResult_pv", keyMap);

        // The ad is requested before the animation starts, so it can load while the animation
        // plays. It is only used if it has been added by the time the animation ends.
        loadAdData(adUnitId);

        startCleanAnim();
    }

    private void startCleanAnim() {
        // The isAnimating check keeps a play already in progress from being restarted.
        if (isOpenBluray && !mLottieTurnOnAnimView.isAnimating()) {
            mLottieTurnOnAnimView.playAnimation();
        } else if (!isOpenBluray && !mLottieTurnOffAnimView.isAnimating()) {
            mLottieTurnOffAnimView.playAnimation();
        }

        // A single pass means onAnimationEnd fires once per play, and that is what triggers the
        // real service switch in startShowAd. Listeners from an earlier run (onNewIntent) are
        // dropped, so each end runs it once.
        mLottieTurnOnAnimView.loop(false);
        mLottieTurnOffAnimView.loop(false);
        mLottieTurnOnAnimView.removeAllAnimatorListeners();
        mLottieTurnOffAnimView.removeAllAnimatorListeners();
        mLottieTurnOnAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startShowAd();
                isAnimationEnd = true;
            }
        });
        mLottieTurnOffAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startShowAd();
                isAnimationEnd = true;
            }
        });
    }

    /**
     * Called from the animation-end listener. It logs the switch result, starts or stops the
     * service, and notifies EventBus subscribers. The event carries the status read back from
     * BlurayPreference at this point, not isOpenBluray.
     */
    private void startShowAd() {
        keyMap.clear();
        if (isOpenBluray) {
            keyMap.put("switch_on", "true");
            mBluraySwitchTipTv.setTextColor(getResources().getColor(R.color.bluray_switch_tip));
            mBluraySwitchTipTv.setText(getString(R.string.bluray_turnon_success));
            ScreenDimmerService.startService(this, "start_service");
        } else {
            keyMap.put("switch_on", "false");
            ScreenDimmerService.startService(this, "stop_service");
            mBluraySwitchTipTv.setText(getString(R.string.bluray_turnoff_success));
            mBlurayTimeTipTv.setVisibility(View.VISIBLE);
            // Only the turn-off path shows the time text from TimeUtils.getBlurayOpenTime.
            mBlurayTimeTipTv.setText(TimeUtils.getBlurayOpenTime(mContext));
        }
        keyMap.put("channel", "notifibar");
        LwpStatistics.sendEvent(BluraySwitchActivity.this, "pro_bluray_filterswitch", keyMap);

        EventBus.getDefault().post(new NightModeChangedEvent(BlurayPreference.getBlueOpenStatus(this)));

        // A child here means onNativeAdLoaded ran before the animation ended. Otherwise the back
        // button is unlocked and no ad is shown.
        if (mNativeAdContainer.getChildCount() > 0) {
            startTransAnim();
        } else {
            isLoadingAd = false;
        }
    }

    /**
     * The container switches to VISIBLE inside a delayed transition, so the change animates as a
     * 600 ms slide from the top.
     */
    private void showAd() {
        mHandler.removeCallbacks(finishRunnable);
        TransitionManager.beginDelayedTransition((ViewGroup) mNativeAdContainer.getParent());
        TransitionManager.beginDelayedTransition((ViewGroup) mNativeAdContainer.getParent(), new SlideDownTransition());
        mNativeAdContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Zero animations turn off the exit transition on every finish path, including root taps and
     * ad clicks.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored from creation until the ad flow has resolved in startShowAd or in
        // startTransAnim's end listener.
        if (!isLoadingAd) {
            super.onBackPressed();
        }
    }

    /**
     * When an existing instance receives a new launch intent, initData runs again, so the filter
     * flips once more and a new ad is requested.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
    }

    /**
     * Over 1 s, this shrinks both Lottie views to 0.3 and moves them up and left by their own
     * position plus ToolUtils.dip2px(mContext, 30), since (int) (100 * 0.3) is 30. For example,
     * with getLeft() at 200 and dip2px returning 60, translationX ends at -260. Both Lottie views
     * use the turn-off view's left and top values. The time tip is placed after the switch tip's
     * width.
     */
    private void startTransAnim() {
        AnimatorSet transAnimSet = new AnimatorSet();
        float scale = 0.3f;
        transAnimSet.playTogether(
                ObjectAnimator.ofFloat(mLottieTurnOnAnimView, "scaleX", 1, scale),
                ObjectAnimator.ofFloat(mLottieTurnOnAnimView, "scaleY", 1, scale),
                ObjectAnimator.ofFloat(mLottieTurnOffAnimView, "scaleX", 1, scale),
                ObjectAnimator.ofFloat(mLottieTurnOffAnimView, "scaleY", 1, scale),
                ObjectAnimator.ofFloat(mLottieTurnOffAnimView, "translationX", 0, -mLottieTurnOffAnimView.getLeft() - ToolUtils.dip2px(mContext, (int) (100 * scale))),
                ObjectAnimator.ofFloat(mLottieTurnOffAnimView, "translationY", 0, -mLottieTurnOffAnimView.getTop() - ToolUtils.dip2px(mContext, (int) (100 * scale))),
                ObjectAnimator.ofFloat(mLottieTurnOnAnimView, "translationX", 0, -mLottieTurnOffAnimView.getLeft() - ToolUtils.dip2px(mContext, (int) (100 * scale))),
                ObjectAnimator.ofFloat(mLottieTurnOnAnimView, "translationY", 0, -mLottieTurnOffAnimView.getTop() - ToolUtils.dip2px(mContext, (int) (100 * scale))),
                ObjectAnimator.ofFloat(mBluraySwitchTipTv, "translationX", 0, -mBluraySwitchTipTv.getLeft() + ToolUtils.dip2px(mContext, 60)),
                ObjectAnimator.ofFloat(mBluraySwitchTipTv, "translationY", 0, -mBluraySwitchTipTv.getTop() + ToolUtils.dip2px(mContext, 10)),
                ObjectAnimator.ofFloat(mBlurayTimeTipTv, "translationX", 0, -mBlurayTimeTipTv.getLeft() + ToolUtils.dip2px(mContext, 50) + mBluraySwitchTipTv.getWidth()),
                ObjectAnimator.ofFloat(mBlurayTimeTipTv, "translationY", 0, -mBlurayTimeTipTv.getTop() + ToolUtils.dip2px(mContext, 10))
                );

        transAnimSet.setDuration(1000).start();
        // setTextSize(float) uses sp units, so the time tip jumps to 12 sp at once instead of
        // animating.
        mBlurayTimeTipTv.setTextSize(10 + 2);

        // The listener is added after start(), which still works because the end callback fires
        // after the 1 s run. On end it unlocks back, logs the ad page view with startShowAd's
        // keyMap, and reveals the ad.
        transAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isLoadingAd = false;
                LwpStatistics.sendEvent(BluraySwitchActivity.this, "pro_bluray_switchResult_ad_pv", keyMap);
                showAd();
                isLoadingAd = false;
            }
        });
    }

   /**
    * A sequential set holding a single top-edge Slide of 600 ms. The (Context, AttributeSet)
    * constructor allows it to be inflated from a transition XML resource.
    */
   static class SlideDownTransition extends TransitionSet {
        SlideDownTransition() {
            init();
        }

        public SlideDownTransition(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            setOrdering(ORDERING_SEQUENTIAL);
            Slide slide = new Slide(Gravity.TOP);
            slide.setDuration(600);
            addTransition(slide);
        }
    }

    /**
     * Stores a last-show timestamp in the private preferences file "sp_uninstall_dialog". MINUTE
     * is 60000 ms.
     */
    public static class UninstallDialogSp {
        private static String SP_NAME = "sp_uninstall_dialog";
        private static String KEY_LAST_SHOW_TIME = "last_show_time";
        public static long MINUTE = 1000 * 60;

        private static SharedPreferences getSp(Context context) {
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        public static long getLastShowUninstallDialogMills(Context context) {
            // Returns 0 when no time has been saved yet.
            return getSp(context).getLong(KEY_LAST_SHOW_TIME, 0);
        }

        public static void saveShowUninstallDialogMills(Context context) {
            // Saves the current wall-clock milliseconds. apply() commits to memory at once and
            // writes to disk asynchronously.
            getSp(context).edit().putLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis()).apply();
        }
    }
}
