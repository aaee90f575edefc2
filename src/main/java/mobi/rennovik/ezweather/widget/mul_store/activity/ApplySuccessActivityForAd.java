/*
 * Shows a screen after something has been applied: a progress bar runs for 800 ms or 5 s, then
 * reports success and may show a card recommending an app or store widget, sometimes after a
 * full-screen interstitial ad. onCreate chooses whether to request the ad and how long the bar
 * runs, using a first-launch preference flag, a remote-config switch and the videoName extra. The
 * bar reaching its end, an ad load and an ad error all lead into applySuccess, which fills the bar
 * and decides whether the card is visible. The card comes from remote-config JSON, from built-in
 * keyboard resources, or from a queue of up to three store widgets that getWidgetTopData saves to
 * preferences and loadFeatureWidgetData consumes one per showing. The haveShow, recommPkgName,
 * mApplySuccess and mShoedFullScreenAd fields are shared across these paths.
 */
package mobi.rennovik.ezweather.widget.mul_store.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.amberweather.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.data.ApplySuccessAdBean;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.data.WidgetData;
import mobi.rennovik.ezweather.widget.mul_store.data.WidgetResponse;
import mobi.rennovik.ezweather.widget.mul_store.utils.StorePreference;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

public class ApplySuccessActivityForAd extends Activity {

    /**
     * Values of the fromType extra; clickInstall reports 1 as home, 2 as downloaded, and any other
     * value, including the default 0, as apply_locker.
     */
    public static final int TYPE_FROM_HOME = 1;
    public static final int TYPE_FROM_DOWNLOAD = 2;
    public static final int TYPE_APPLY_LOCKER = 3;

    private Context mContext;
    private LinearLayout mLlFeatureLayout;
    private TextView mTvApplyState;
    private ImageView mIvAdImg;
    private ImageView mIvClose;
    private TextView mTvRecommName;
    private Button mBtnInstall;
    private ProgressBar mProgressBar;

    /**
     * True when an earlier launch already showed this screen; it is read before onCreate writes
     * the preference, so the first launch sees false and later launches see true.
     */
    private boolean haveShow;
    private String videoName;
    private int fromType;
    private ValueAnimator mProgressAnimator;
    private boolean isDestroyed;
    /**
     * Progress-bar durations in milliseconds; the bar's max equals the duration, so its progress
     * value tracks elapsed time, e.g. 5000 units over 5 s.
     */
    private final int PROGRESS_TIME_5S = 5000;
    private final int PROGRESS_TIME_800MS = 800;
    /**
     * Recommendation parsed from remote config, or null when the key is empty or parsing fails;
     * setFirstApplyAd falls back to built-in content on null.
     */
    ApplySuccessAdBean applySuccessAdBean = null;
    public static final String FIREBASE_AD_SWITCH_KEY = "lwp_show_full_screen_ad";
    public static final String DEFAULT_RECOMM_KEY = "Lwp_Applysuccess_ad";
    public static final String DEFAULT_RECOMM_PKG_NAME = "com.melon.android.keyboard";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String recommPkgName;
    private TextView mTvRecommContent;
    /**
     * Set only when the bar reaches its final value; the ad callbacks check it so that a late load
     * or error does nothing after the bar has finished.
     */
    private boolean mApplySuccess = false;
    /**
     * True once an interstitial has been shown, which makes the bar's end call applySuccess(false)
     * so the card stays hidden.
     */
    private boolean mShoedFullScreenAd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_show_applysuccess_dialog);
        videoName = getIntent().getStringExtra("videoName");
        fromType = getIntent().getIntExtra("fromType", 0);
        // The flag is written right after this read, so haveShow keeps the value it had before
        // this launch.
        haveShow = LwpPreference.getApplySuccessStatus(mContext);

        if (!haveShow) {
            LwpPreference.setApplySuccessStatus(mContext, true);
        }
        recommPkgName = DEFAULT_RECOMM_PKG_NAME;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        applySuccessAdBean = getApplySuccessAdInfo(mFirebaseRemoteConfig,DEFAULT_RECOMM_KEY);
        // When the remote config parses and names a package, that name replaces the default one.
        if (applySuccessAdBean != null && !TextUtils.isEmpty(applySuccessAdBean.getPkgName())){
            recommPkgName = applySuccessAdBean.getPkgName();
        }
        initView();

        int showTime ;
        String showAdFirebaseStr = mFirebaseRemoteConfig.getString(FIREBASE_AD_SWITCH_KEY);
        // The ad switch is on only when the remote string is exactly "true"; an empty or other
        // value turns it off.
        boolean showAd = showAdFirebaseStr.equals(String.valueOf(true));
        // On the first launch the ad is requested only when the recommended app is installed, the
        // switch is on and no video is pending; later launches depend on the switch alone. Every
        // path that requests an ad gets the 5 s bar, and every other path gets 800 ms.
        if (!haveShow) {
            if (!Utils.isAppExist(ApplySuccessActivityForAd.this, recommPkgName) || !showAd){
                showTime = PROGRESS_TIME_800MS;
            } else if (TextUtils.isEmpty(videoName)) {
                // loadFullScreenAd runs before startProgressBarAnim, so mProgressAnimator can
                // still be null when an ad callback fires; onError checks for that.
                loadFullScreenAd();
                showTime = PROGRESS_TIME_5S;
            } else {
                showTime = PROGRESS_TIME_800MS;
            }
        } else if (!showAd) {
            showTime = PROGRESS_TIME_800MS;
        } else {
            loadFullScreenAd();
            showTime = PROGRESS_TIME_5S;
        }

        startProgressBarAnim(showTime);
    }

    /**
     * Returns null when the config object is null, the value is empty or Gson throws; a JSON
     * literal null also yields null.
     */
    private ApplySuccessAdBean getApplySuccessAdInfo (FirebaseRemoteConfig firebaseRemoteConfig, String defaultKey) {
        ApplySuccessAdBean applySuccessAdBean = null;

        if (firebaseRemoteConfig != null) {
            String recommAdJson = firebaseRemoteConfig.getString(defaultKey);
            if (!TextUtils.isEmpty(recommAdJson)) {
                try {
                    applySuccessAdBean = new Gson().fromJson(recommAdJson, ApplySuccessAdBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return applySuccessAdBean;
    }

    /**
     * Binds the views, starts the store-widget download, fills the recommendation card and logs
     * this showing with a running count.
     */
    private void initView() {
        mLlFeatureLayout = findViewById(R.id.ll_feature_layout);
        mTvApplyState = findViewById(R.id.tv_apply_state);
        mIvAdImg = findViewById(R.id.img_ad);
        mIvClose = findViewById(R.id.iv_close);
        mTvRecommName = findViewById(R.id.text_title);
        mTvRecommContent = findViewById(R.id.text_content);
        mBtnInstall = findViewById(R.id.bt_go_to_ad);
        mProgressBar = findViewById(R.id.pv_apply_progress);

        mLlFeatureLayout.setVisibility(View.GONE);

        mTvApplyState.setText(getString(R.string.store_apply_already_use));
        mBtnInstall.setText(R.string.ad_amber_button);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getWidgetTopData refreshes the stored widget queue through its listener, and
        // initFeatureLayoutData reads that queue from preferences.
        getWidgetTopData();
        initFeatureLayoutData();

        mBtnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInstall();
            }
        });

        // The stored count rises by one for each showing; e.g. a stored 4 becomes 5 and is logged
        // as showCount 5.
        int showCount = StorePreference.getShowApplySuccessCount(ApplySuccessActivityForAd.this);
        StorePreference.setShowApplySuccessCount(ApplySuccessActivityForAd.this,showCount + 1);
        HashMap<String,String> map = new HashMap<>();
        map.put("showCount",""+ (showCount + 1));
        // This runs after initFeatureLayoutData, so pkgName reports the package the card actually
        // recommends, which loadFeatureWidgetData may have replaced.
        map.put("pkgName",recommPkgName + "");
        if (!haveShow) {
            map.put("first","true");
        }
        LwpStatistics.sendEvent(mContext,"apply_success_dialog",map);
    }

    /**
     * Animates the progress from 0 to time over time ms; the final frame marks success and calls
     * applySuccess with true unless an interstitial has been shown.
     */
    private void startProgressBarAnim(final int time){
        mProgressBar.setMax(time);
        mProgressAnimator = ValueAnimator.ofInt(0, time);
        mProgressAnimator.setDuration(time);
        mProgressBar.setInterpolator(new AccelerateInterpolator());
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mProgressBar.setProgress(value);
                // ValueAnimator delivers its end value on the last frame, so this branch runs once
                // when the bar completes on its own; after applySuccess cancels the animator, it
                // does not run.
                if (value == mProgressBar.getMax()) {
                    mTvApplyState.setText(R.string.apply_success);
                    mIvClose.setVisibility(View.VISIBLE);
                    mApplySuccess = true;
                    if (!mShoedFullScreenAd){
                        applySuccess(true);
                    } else {
                        applySuccess(false);
                    }
                }
            }
        });
        mProgressAnimator.start();
    }


    /**
     * The first launch shows the remote-config or built-in card; later launches take the next
     * stored store widget and fall back to that same card.
     */
    private void initFeatureLayoutData() {
        if (!haveShow) {
            setFirstApplyAd();
        } else {
            loadFeatureWidgetData();
        }

    }

    /**
     * Consumes the head of the stored widget queue: shows it, appends its "msgId:<id>," marker so
     * later downloads skip it, and saves the remainder, e.g. a queue of three leaves two.
     */
    private void loadFeatureWidgetData() {

        // Returns without changes when the activity is already finishing.
        if (mContext == null || isFinishing()) {
            return;
        }

        String widgetDataStr = StorePreference.getTopWidgetData(mContext);
        List<WidgetData> widgetDataList = null;
        try {
            widgetDataList = new Gson().fromJson(widgetDataStr, new TypeToken<List<WidgetData>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (widgetDataList != null && widgetDataList.size() > 0) {
            WidgetData widgetData = widgetDataList.get(0);
            recommPkgName = widgetData.getRealPackageName();
            mIvAdImg.setMaxHeight(ToolUtils.dip2px(mContext,300));
            Glide.with(this).load(widgetData.getPromotionImageUrl()).placeholder(R.drawable.widget_play).into(mIvAdImg);
            mTvRecommName.setText(widgetData.getName());
            mTvRecommContent.setText(widgetData.getDescription());
            String haveShowWidgetId= StorePreference.getHaveShowWidgetId(mContext);
            haveShowWidgetId = haveShowWidgetId + "msgId:" + widgetData.getId() + ",";
            StorePreference.setHaveShowWidgetId(mContext,haveShowWidgetId);

            widgetDataList.remove(0);
            StorePreference.setTopWidgetData(mContext,new Gson().toJson(widgetDataList));
        } else {
            // A missing, empty or unparseable queue falls back to the first-launch card.
            setFirstApplyAd();
        }


    }


    /**
     * Logs the entry path and the recommended package, opens the download for that package and
     * closes the screen.
     */
    private void clickInstall () {
        HashMap<String,String> map = new HashMap<>();
        String from;
        if (fromType == TYPE_FROM_HOME){
            from = "home";
        } else if (fromType == TYPE_FROM_DOWNLOAD) {
            from = "downloaded";
        } else {
            from = "apply_locker";
        }
        map.put("clickType",from);
        map.put("pkgName",recommPkgName);
        LwpStatistics.sendEvent(mContext,"ad_download_click",map);
        ToolUtils.downloadAppByPackageName(mContext, recommPkgName, "ad_type_apply_success", null);
        finish();
    }

    /**
     * Requests an interstitial. A load while the bar is still running shows the ad and ends the
     * bar with the card hidden, an error ends the bar early with the card allowed, and closing the
     * ad finishes this screen.
     */
    private void loadFullScreenAd() {

        AmberInterstitialManager amberInterstitialManager = new AmberInterstitialManager(mContext, getString(R.string.amber_ad_app_id), getString(R.string.amber_ad_placement_id_apply_success), new AmberInterstitialAdListener() {
            @Override
            public void onError(String s) {
                if (!mApplySuccess && mProgressAnimator != null){
                    applySuccess(true);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onAdLoaded(AmberInterstitialAd interstitialAd) {
                // No ad is shown after the bar has completed, while the activity is finishing or
                // destroyed, or when no ad object arrives.
                if ( !mApplySuccess && !isDestroyed  && !isFinishing() && interstitialAd != null) {
                    mShoedFullScreenAd = true;
                    interstitialAd.showAd();
                    applySuccess(false);
                }
            }

            @Override
            public void onAdClicked(AmberInterstitialAd interstitialAd) {

            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd interstitialAd) {

            }

            @Override
            public void onAdRequest(AmberInterstitialAd interstitialAd) {

            }

            @Override
            public void onAdClose(AmberInterstitialAd interstitialAd) {
                finish();
            }
        });
        amberInterstitialManager.requestAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by onAdLoaded so that an ad arriving after destruction is not shown.
        isDestroyed = true;
        // A bar closed before it filled must not finish on dead views.
        mProgressAnimator.cancel();
    }

    /**
     * Fills the card from remote config when it parsed, otherwise from built-in keyboard
     * resources, then logs whether the config was used.
     */
    private void setFirstApplyAd () {
        String content;
        boolean getConfigSuccess = false;
        if (applySuccessAdBean != null) {
            getConfigSuccess = true;
            // getImgUrl().trim() needs the config to carry an image URL; the image-shown event
            // fires only when Glide delivers the remote image, not for the placeholder.
            Glide.with(this).load(applySuccessAdBean.getImgUrl().trim()).placeholder(R.drawable.apply_success_default).into(new GlideDrawableImageViewTarget(mIvAdImg) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    LwpStatistics.sendEvent(ApplySuccessActivityForAd.this,"pro_applysuccess_imgshow");
                }
            });
            mTvRecommName.setText(applySuccessAdBean.getTitle() + "");
            content = applySuccessAdBean.getContent() + "";
        } else {
            mIvAdImg.setImageResource(R.drawable.play_keyboard);
            mTvRecommName.setText(R.string.ad_keyboard);
            content = getResources().getString(R.string.ad_amber_keyboard_content);
        }
        HashMap<String,String> adconfigMap = new HashMap<>();
        adconfigMap.put("getConfigSuccess",""+getConfigSuccess);
        LwpStatistics.sendEvent(ApplySuccessActivityForAd.this,"pro_get_applysuccess_adconfig",adconfigMap);
        // Character.toChars returns a surrogate pair for code point 0x1F601 because it lies above
        // U+FFFF, so the String is built from two chars.
        mTvRecommContent.setText(content + " " + new String(Character.toChars(0x1F601)));
    }

    /**
     * Ends the bar early or at its end by cancelling the animator, filling the bar to max and
     * showing success, then decides what follows.
     */
    private void applySuccess (boolean showRecommFeature) {
        mProgressAnimator.cancel();
        mProgressBar.setProgress(mProgressBar.getMax());
        mTvApplyState.setText(getString(R.string.apply_success));
        // On the first launch, a pending video opens the caller guide screen by class name and
        // returns with the card left hidden; otherwise, if the recommended app is already
        // installed, the card is replaced by the next stored widget.
        if (!haveShow) {
            if (!TextUtils.isEmpty(videoName)) {
                Intent intent = new Intent();
                intent.putExtra("videoName", videoName);
                ComponentName component = new ComponentName(mContext, "com.renrafen.callerlib.player.CallerGuideActivity");
                intent.setComponent(component);
                mContext.startActivity(intent);
                return;
            }
            if (Utils.isAppExist(mContext, recommPkgName)) {
                loadFeatureWidgetData();
            }
        }
        // With showRecommFeature false, as after an interstitial, the card stays hidden.
        if (showRecommFeature) {
            if (!TextUtils.isEmpty(videoName) && !haveShow) {
                mLlFeatureLayout.setVisibility(View.GONE);
            } else {
                mLlFeatureLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mLlFeatureLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Downloads the first page of top store widgets and saves up to three that are neither already
     * shown nor installed, forming the queue that loadFeatureWidgetData reads.
     */
    private void getWidgetTopData(){
        String url = StoreDataRequest.getWidgetTopUrl(0,mContext);
        StoreDataRequest.downloadData(url, new DownloadListener() {
            @Override
            public void onComplete(String data) {
                Gson gson = new Gson();
                WidgetResponse widgetResponse = null;
                try {
                    widgetResponse = gson.fromJson(data, WidgetResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // An unparseable response, or one without themes, returns without touching the
                // stored queue.
                if (widgetResponse == null || widgetResponse.getThemes() == null) {
                    return;
                }
                int haveStoredSize = 0;
                List<WidgetData> haveStoredWidgetLists = new ArrayList<>();
                //判断是否是添加过的
                String haveStoredIds = StorePreference.getHaveShowWidgetId(mContext);
                for (int i = 0 ; i < widgetResponse.getThemes().size(); i++) {
                    WidgetData widgetData = widgetResponse.getThemes().get(i);
                    //msgId:26,msgId:23,
                    if (haveStoredIds.contains("msgId:" + widgetData.getId() + ",") || ToolUtils.isAppExist(mContext,widgetData.getRealPackageName())){
                        continue;
                    }
                    haveStoredWidgetLists.add(widgetData);
                    haveStoredSize ++;
                    // The list is saved only upon reaching three entries; when fewer widgets
                    // qualify, the previous queue stays as it was.
                    if (haveStoredSize == 3) {
                        //只存储三个数据
                        StorePreference.setTopWidgetData(mContext,gson.toJson(haveStoredWidgetLists));
                        break;
                    }

                }

            }

            // A failed download is ignored and the stored queue is left unchanged.
            @Override
            public void onError() {

            }
        });
    }
}
