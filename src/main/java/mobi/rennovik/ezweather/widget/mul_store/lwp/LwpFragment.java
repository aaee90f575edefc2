/*
 * Shows a three-column grid of live wallpapers fetched from the store, under a header that reports
 * whether this app's own wallpaper is applied and how many live wallpapers are installed.
 * onCreateView builds the views once and calls loadData. When offline, loadData shows a retry
 * layout; when online, it requests the list through StoreDataRequest. The results are posted to
 * the handler, stripped of already installed packages and handed to the adapter. The flags
 * haveLoadData, haveAvailableData and haveLoadError live on the fragment instance, so a reused
 * view does not refetch and a load error is reported only once. onResume and onActivityResult
 * refresh the header, and the apply button and select-dialog callbacks open the wallpaper chooser.
 */
package mobi.rennovik.ezweather.widget.mul_store.lwp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.DateUtils;
import com.renrafen.amberutils.LockSdConfig;
import com.renrafen.amberutils.NetworkUtil;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.amberutils.loadview.MKLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.activity.DownloadActivity;
import mobi.rennovik.ezweather.widget.mul_store.adapter.LwpRecyclerViewAdapter;
import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

public class LwpFragment extends Fragment implements View.OnClickListener,
        LwpSelectDialog.OnSelectListener {


    /**
     * Inflated only once per fragment instance; later onCreateView calls return this same view, so
     * initView and loadData run only on the first call.
     */
    private View rootView;


    public LwpRecyclerViewAdapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout mainLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment; both download callbacks post
     * their view updates through it.
     */
    private Handler handler = new Handler();
    private View mHeaderView;
    private Context mContext;
    /**
     * Copied from setUserVisibleHint; onResume refreshes the header and sends a page view only
     * while this is true.
     */
    private boolean isVisibleToUser;
    /**
     * Set only when the filtered list still has at least one entry; it gates page-view events in
     * onResume and setUserVisibleHint.
     */
    private boolean haveAvailableData;
    private OnLoadFinishListener loadFinishListener;

    /**
     * Controls whether the scroll listener pauses and resumes Glide; cleared in onDestroy and set
     * back to true on every onCreateView.
     */
    private boolean glideRequest = true;
    /**
     * Set after any non-empty response, even if every entry is later filtered out; once true,
     * netWorkConnect no longer calls initData.
     */
    private boolean haveLoadData;
    /**
     * Keeps the load_error event to a single send per fragment instance, however many times
     * onError fires.
     */
    private boolean haveLoadError;
    private ViewStub viewStub;
    private LinearLayout netWorkExceptionLayout,netWorkStateLayout;
    private AnimationSet smallAnimationSet;
    private LinearLayout mProgressLoadingLayout;
    private MKLoader mProgressBar;
    private TextView mLoadErrorText;
    private LwpSelectDialog mSelectDialog;

    private TextView mApplyTipTv;
    private ImageView mApplyTipImg;
    private Button applyBtn;
    /**
     * Taken when initData starts; the completion callback subtracts it to report the load time.
     */
    private long startLoadTime;
    /**
     * Read from the fragment arguments; it is passed to DownloadActivity and the success screen
     * only when non-empty.
     */
    private String videoName;

    private ArrayList<ItemData> itemDataList;
    private TextView mDownloadTv;
    private LinearLayout downloadLayout;
    /**
     * Installed live-wallpaper count from the last onResume; it stays 0 until onResume has run
     * while visible.
     */
    private int downloadCount;
    private boolean canClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent; the fragment container attaches it.
            rootView = inflater.inflate(R.layout.fragment_child_locker, null);
            initView(rootView);
            Bundle bundle = getArguments();
            if (bundle != null){
                videoName = bundle.getString("videoName");
            }
            loadData();
        }

        // Re-enabled on every view creation because onDestroy may have cleared it.
        glideRequest = true;
        return rootView;
    }


    public void setOnLoadFinishListener(OnLoadFinishListener loadFinishListener) {
        this.loadFinishListener = loadFinishListener;
    }

    public interface OnLoadFinishListener {
        void onLoadFinish();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set before onCreateView, because initView, loadData and the header setup all use
        // mContext.
        mContext = activity;

    }


    private void initView(View rootView) {

        // The header is inflated without a parent and passed to the adapter through setHeadView,
        // so it scrolls with the grid.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.store_headview,null,false);
        initHeaderView(mContext, mHeaderView);

        mainLayout = rootView.findViewById(R.id.store_main_layout);
        mainLayout.setBackgroundResource(R.color.store_layout_bg);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        mProgressLoadingLayout = rootView.findViewById(R.id.progress_loading_layout);
        mProgressBar = rootView.findViewById(R.id.progress_loading);
        mLoadErrorText = rootView.findViewById(R.id.load_error_text);



        // Three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        itemDataList = new ArrayList<ItemData>();

        // The adapter starts with an empty list; initData later replaces it through setList.
        recyclerViewAdapter = new LwpRecyclerViewAdapter(mContext, itemDataList, 1,recyclerView);

        if (mHeaderView != null) {
            recyclerViewAdapter.setHeadView(mHeaderView);
        }
        recyclerView.setAdapter(recyclerViewAdapter);

        // While glideRequest is true, image loads are paused during any scroll or fling and
        // resumed once the list is idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (glideRequest) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(LwpFragment.this).resumeRequests();

                    } else {
                        Glide.with(LwpFragment.this).pauseRequests();
                    }
                }
            }
        });
        // Kept uninflated until there is no network; showNoNetWorkLayout inflates it.
        viewStub = rootView.findViewById(R.id.layout_net_exception_stub);
    }

    private void loadData() {
        // When offline, a network_error event is recorded both as an analytics event and in the
        // test log.
        if (NetworkUtil.isNetWorkAvailable(mContext)) {
            netWorkConnect();
        } else {
            showNoNetWorkLayout();

            HashMap<String,String> map = new HashMap<String, String>();
            map.put("error_type","network_error");
            LwpStatistics.sendEvent(mContext,"tablwp_error", map);
            LwpStatistics.saveAndShowTestLog(mContext,"test_lwp_store_load_failued",map);
        }
    }


    private void showNoNetWorkLayout() {

        try {
            // A ViewStub can be inflated only once. A second call throws, and the catch below
            // swallows the exception, so the retry listener is not attached again.
            viewStub.inflate();
            if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
            netWorkExceptionLayout = rootView.findViewById(R.id.layout_net_work);
            netWorkStateLayout = rootView.findViewById(R.id.layout_net_work_state);
            Button retry = rootView.findViewById(R.id.btn_retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the network back, netWorkConnect starts the load and hides the
                    // exception layout. Otherwise the state layout shakes.
                    if (NetworkUtil.isNetWorkAvailable(mContext)) {
                        netWorkConnect();
                    } else {

                        // Built on the first failed retry and reused for later ones.
                        if (smallAnimationSet == null) {
                            smallAnimationSet = getNetWorkAnimationSet();
                        }
                        netWorkStateLayout.startAnimation(smallAnimationSet);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the load callback, from onResume and from setUserVisibleHint, each time only
     * once usable data exists.
     */
    private void sendPvEvent(Context mContext) {

        String userDate = DateUtils.formatDate(System.currentTimeMillis(), DateUtils.ymd);

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("userdate",userDate);
        LwpStatistics.sendEvent(mContext,"tablwp_pv_a",map);
    }

    /**
     * Reached from loadData and from the retry button; the progress bar and the request start only
     * until a load has succeeded.
     */
    private void netWorkConnect() {

        if (!haveLoadData) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            initData();
        }

        // Null until the stub has been inflated, which happens only on the offline path.
        if (netWorkExceptionLayout != null) {
            netWorkExceptionLayout.setVisibility(View.GONE);
        }
    }

    private AnimationSet getNetWorkAnimationSet() {
        //旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(-3f, 3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(3);

        // false means each child animation keeps its own interpolator instead of sharing the
        // set's.
        AnimationSet smallAnimationSet = new AnimationSet(false);
        smallAnimationSet.addAnimation(rotateAnimation);

        return smallAnimationSet;
    }

    private void initData() {
        startLoadTime = System.currentTimeMillis();
        // Requests the first page (0) of the live-wallpaper list.
        StoreDataRequest.downloadData(StoreDataRequest.getLWPUrl(0, mContext), new DownloadListener() {
            @Override
            public void onComplete(final String result) {
                // The parsing and the view updates run as a Runnable on the handler, not directly
                // inside the callback.
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DataParse dataParse = new DataParse(result, DataParse.DATA_TYPE_PLUGIN);
                        ArrayList<ItemData> dataList = dataParse.getWidgetItemList(mContext, StoreDataRequest.SINGLE_PAGE_NUMBER, false);
                        // The loading layout is hidden whether or not any items came back.
                        mProgressLoadingLayout.setVisibility(View.GONE);

                        if (dataList == null || dataList.size() == 0) {
                            mLoadErrorText.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            // Drop live wallpapers that are already installed
                            for (int i = dataList.size() - 1; i >= 0; i--){
                                // Walking from the end lets remove(i) shift only entries that have
                                // already been checked. For example, with 3 items, removing index
                                // 1 leaves index 0 as the next one to test.
                                if (Utils.isAppExist(mContext,dataList.get(i).getReal_package_name())){
                                    dataList.remove(i);
                                }
                            }
                            // Set even when every item was removed as installed; then
                            // haveAvailableData stays false and no page view is sent, yet no
                            // refetch happens.
                            haveLoadData = true;
                            recyclerViewAdapter.setList(dataList);
                            recyclerViewAdapter.notifyDataSetChanged();
                            if (dataList.size() > 0) {
                                haveAvailableData = true;
                                sendPvEvent(mContext);
                            }
                        }
                        // The load time covers only this success path, measured from initData
                        // until parsing and filtering finish; onError sends no timing.
                        long loadLength = System.currentTimeMillis() - startLoadTime;
                        HashMap<String,String> map = new HashMap<String, String>();
                        map.put("loadtime",loadLength + "");
                        LwpStatistics.sendEvent(mContext,"Lwp_Store_onload_finish",map);
                        LwpStatistics.saveAndShowTestLog(mContext,"test_lwp_store_load_time",map);

                        // The listener is told only when the load completes, never from onError.
                        if (loadFinishListener != null) {
                            loadFinishListener.onLoadFinish();
                        }
                    }
                };
                // A delay of 0 still queues the work behind any pending messages rather than
                // running it inline.
                handler.postDelayed(mRunnable, 0);
            }

            @Override
            public void onError() {
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mLoadErrorText.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);

                        // A repeated error still shows the error text, but the analytics event is
                        // sent only once.
                        if (!haveLoadError){
                            HashMap<String,String> map = new HashMap<String, String>();
                            map.put("error_type","load_error");
                            LwpStatistics.sendEvent(mContext,"tablwp_error",map);
                            LwpStatistics.saveAndShowTestLog(mContext,"test_lwp_store_load_failued",map);
                            haveLoadError = true;
                        }
                    }
                };
                handler.postDelayed(mRunnable, 0);
            }
        });
    }



    private void initHeaderView(Context context, View headView) {
        applyBtn = headView.findViewById(R.id.skin_confirm);
        applyBtn.setOnClickListener(this);

        mApplyTipImg = headView.findViewById(R.id.icon_apply_tip);
        mApplyTipTv = headView.findViewById(R.id.apply_tip_tv);
        mDownloadTv = headView.findViewById(R.id.download_tv);
        downloadLayout = headView.findViewById(R.id.download_layout);
        downloadLayout.setOnClickListener(this);

        // Checks whether this app's own package is the current wallpaper, and switches the header
        // between the applied state and the warning-plus-button state.
        boolean wallpaperUsed = Utils.isWallpaperUsed(context,context.getPackageName());
        if (wallpaperUsed){
            mApplyTipImg.setImageResource(R.drawable.icon_applied_tip);
            mApplyTipTv.setText(R.string.store_applied_tip);
            applyBtn.setVisibility(View.GONE);
        }else {

            mApplyTipImg.setImageResource(R.drawable.icon_warn_tip);
            mApplyTipTv.setText(R.string.store_no_apply_tip);
            applyBtn.setVisibility(View.VISIBLE);
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scroll listener from touching Glide once the fragment is being destroyed.
        glideRequest = false;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh runs only when the tab is visible, so the header, the applied state and the
        // installed count catch up after the user returns from the system chooser or another
        // screen.
        if (isVisibleToUser) {
            if (haveAvailableData){
                sendPvEvent(mContext);
            }

            boolean wallpaperUsed = Utils.isWallpaperUsed(mContext,mContext.getPackageName());
            if (wallpaperUsed){
                canClick = false;
                applyBtn.setVisibility(View.GONE);
                mApplyTipImg.setImageResource(R.drawable.icon_applied_tip);
                mApplyTipTv.setText(R.string.store_applied_tip);
                applyBtn.setBackgroundResource(R.drawable.store_apply_gray_select);
                applyBtn.setText(getResources().getString(R.string.store_apply_already_use));
            }else {
                canClick = true;
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setText(R.string.store_set_wallpaper);
                applyBtn.setBackgroundResource(R.drawable.store_apply_green_select);
                mApplyTipImg.setImageResource(R.drawable.icon_warn_tip);
                mApplyTipTv.setText(R.string.store_no_apply_tip);
            }
            // Recounted on every visible resume, so installs and removals made elsewhere show up
            // here.
            downloadCount = Utils.getInstalledLwpCount(mContext);
            mDownloadTv.setText(downloadCount+"");
        }
    }



    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.skin_confirm) {
            // The wallpaper state is checked again at click time instead of trusting the header,
            // which may be stale.
            boolean wallpaperUsed = Utils.isWallpaperUsed(mContext, mContext.getPackageName());
            if (!wallpaperUsed){
                LwpStatistics.sendEvent(mContext,"store_apply_btn_click");
                ToolUtils.launchWallpaperChooserOld(this);
            }else {
                Toast.makeText(mContext, getResources().getString(R.string.store_apply_already_use),
                        Toast.LENGTH_LONG).show();

                LwpStatistics.sendEvent(mContext,"Applybtn_applied");
            }
        } else if (viewId == R.id.download_layout) {
            HashMap<String,String> map = new HashMap<String, String>();
            // Reports the count from the last visible onResume, which is 0 if none has run yet.
            map.put("lwp_count",downloadCount+"");
            LwpStatistics.sendEvent(mContext,"download_apply_btn_click",map);
            Intent downloadIntent = new Intent(mContext, DownloadActivity.class);
            if (!TextUtils.isEmpty(videoName)){
                downloadIntent.putExtra("videoName",videoName);
            }
            mContext.startActivity(downloadIntent);
        }

    }

    @Override
    public void onHomeScreenSelected() {
        // When only the home screen is chosen and the lock-screen setting currently holds this
        // package, that setting is cleared to an empty string before the chooser opens.
        if (LockSdConfig.getInstance(mContext).getLockApplyLwpPkg().equals(mContext.getPackageName())) {
            LockSdConfig.getInstance(mContext).applyLwpChanged(mContext, "");
        }
        LwpStatistics.sendEvent(mContext, "store_apply_btn_click");
        ToolUtils.launchWallpaperChooserOld(this);

    }

    @Override
    public void onLockerScreenSelected() {
        // Lock screen only: the package is recorded in LockSdConfig and no chooser is opened.
        LockSdConfig.getInstance(mContext).applyLwpChanged(mContext, mContext.getPackageName());
    }

    @Override
    public void onHomeAndLockerSelected() {
        // Records the package for the lock screen, then opens the chooser for the home screen.
        LockSdConfig.getInstance(mContext).applyLwpChanged(mContext, mContext.getPackageName());
        ToolUtils.launchWallpaperChooserOld(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A page view is sent when the tab becomes visible after data has loaded; mContext is null
        // if this runs before onAttach.
        if (haveAvailableData && isVisibleToUser) {
            if (mContext != null) {
                sendPvEvent(mContext);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success is judged by the current wallpaper, not by resultCode.
        if (requestCode == MyLWPFragment.SET_WALL_PAPER_SUCCESS_CODE) {
            boolean wallpaperUsed = Utils.isWallpaperUsed(mContext,mContext.getPackageName());
            if (wallpaperUsed) {
                // On success the header switches to its applied state, as onResume does, and the
                // success screen opens.
                LwpStatistics.sendEvent(mContext, "store_wall_set_success_a");
                mApplyTipImg.setImageResource(R.drawable.icon_applied_tip);
                mApplyTipTv.setText(R.string.store_applied_tip);
                applyBtn.setVisibility(View.GONE);
                startApplySuccessActivity();
            }else {
                // The user returned from the system screen without this app's wallpaper in use.
                LwpStatistics.sendEvent(mContext,"Applybtn_SysSetting_back");
            }

        }
    }


    private void startApplySuccessActivity() {
        Intent intent = new Intent(mContext, ApplySuccessActivityForAd.class);
        // Needed because the activity is started from mContext rather than through the fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // videoName is forwarded only when it is non-empty and the device runs KitKat or later.
        if (!TextUtils.isEmpty(videoName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra("videoName",videoName);
        }
        // MyLWPFragment sends TYPE_FROM_DOWNLOAD.
        intent.putExtra("fromType",ApplySuccessActivityForAd.TYPE_FROM_HOME);
        mContext.startActivity(intent);

    }
}
