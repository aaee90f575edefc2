/*
 * Base for the launcher and keyboard store tabs, which show a grid of downloadable items. onAttach
 * stores the context, and onCreateView inflates the layout once and asks the subclass for its type
 * through initFragment. The first time the tab becomes visible, loadData either shows a
 * network-error stub or fetches from StoreDataRequest. The fetch callback posts to a Handler,
 * parses the response with DataParse, drops installed apps, fills the adapter and sends load-time
 * and page-view events. haveAvailableData gates the later page-view events sent on visibility and
 * on resume.
 */
package mobi.rennovik.ezweather.widget.mul_store.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.DateUtils;
import com.renrafen.amberutils.NetworkUtil;
import com.renrafen.amberutils.loadview.MKLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.adapter.BaseAdapter;
import mobi.rennovik.ezweather.widget.mul_store.adapter.KeyBoardAdapter;
import mobi.rennovik.ezweather.widget.mul_store.adapter.LauncherRecyclerViewAdapter;
import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

/**
 * Subclasses must set mFragmentType inside initFragment, which runs before initView reads it to
 * choose the span count and adapter.
 */
public abstract class StoreBaseFragment extends Fragment {

    public static final int TYPE_LAUNCHER = 1;
    public static final int TYPE_KEYBOARD = 2;

    private RecyclerView recyclerView;
    /**
     * Built once in initView; items reach it only through setList in the load callback.
     */
    public BaseAdapter recyclerViewAdapter;
    protected int mFragmentType;
    private LinearLayout netWorkExceptionLayout;
    private LinearLayout netWorkStateLayout;
    private AnimationSet smallAnimationSet;
    private ArrayList<ItemData> itemDataList;
    private MKLoader mProgressBar;
    private TextView mLoadErrorText;
    private ViewStub viewStub;
    private View rootView;
    private Context context;
    /**
     * Bound to the looper of the thread that constructs the fragment; both fetch callbacks post
     * through it, so the view changes run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Cleared in onDestroy so the scroll listener stops calling Glide, and set again whenever a
     * view is returned.
     */
    private boolean glideRequest = true;
    /**
     * True until the first automatic load has run, so at most one load is started by visibility
     * changes.
     */
    private boolean needInitData = true;
    /**
     * Set after a response has been parsed, even if every item was filtered out, so netWorkConnect
     * does not fetch again.
     */
    private boolean haveLoadData;
    private boolean isVisibleToUser;
    private boolean haveAvailableData; //有可用数据显示时，发pv统计
    private long startLoadTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view tree is cached, so when the ViewPager destroys and recreates this page, the old
        // views and data come back without a reload.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_child_locker, null);
            initFragment();
            initView(rootView);
            // A visible hint that came before attachment skipped the first load, so it runs now.
            if (isVisibleToUser && needInitData) {
                loadData();
                needInitData = false;
            }
        }

        glideRequest = true;

        return rootView;
    }

    public abstract void initFragment();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // context is only set in onAttach, so a visible hint that arrives before attachment leaves
        // the first load to onCreateView. needInitData is cleared after the first call, so swiping
        // back to the tab never loads again; after a failure only the retry button fetches.
        if (isVisibleToUser && context != null) {
            if (needInitData) {
                loadData();
                needInitData = false;
            }
            if (haveAvailableData) {
                sendPvEvent(context);
            }
        }
    }

    /**
     * Records a page view with the current date; only the launcher and keyboard types have tags,
     * so any other type sends nothing.
     */
    private void sendPvEvent(Context context) {
        String formatDate = DateUtils.formatDate(System.currentTimeMillis(), DateUtils.ymd);
        HashMap<String, String> params = new HashMap<>();
        params.put("userdate", formatDate);
        String sendTag = "";
        if (mFragmentType == TYPE_LAUNCHER) {
            sendTag = "tablauncher_pv_a";
        } else if (mFragmentType == TYPE_KEYBOARD) {
            sendTag = "pro_tabkeyboard_pv";
        }
        if (!TextUtils.isEmpty(sendTag)) {
            LwpStatistics.sendEvent(context, sendTag, params);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void initView(View view) {
        if (isAdded()) {
            recyclerView = view.findViewById(R.id.recycler_view);
            mProgressBar = view.findViewById(R.id.progress_loading);
            mLoadErrorText = view.findViewById(R.id.load_error_text);

            // Launcher items use 3 columns, keyboard items 2, and any other type falls back to 3.
            int spanCount = 3;
            if (mFragmentType == TYPE_LAUNCHER) {
                spanCount = 3;
            } else if (mFragmentType == TYPE_KEYBOARD) {
                spanCount = 2;
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
            recyclerView.setLayoutManager(gridLayoutManager);

            if (mFragmentType == TYPE_LAUNCHER) {
                // The adapter is created before itemDataList is assigned; the field is never
                // handed to it afterwards.
                recyclerViewAdapter = new LauncherRecyclerViewAdapter(context, itemDataList, mFragmentType, recyclerView);
            } else {
                recyclerViewAdapter = new KeyBoardAdapter(context, itemDataList, mFragmentType, recyclerView);
            }
            itemDataList = new ArrayList<>();
            recyclerView.setAdapter(recyclerViewAdapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Image loading pauses while the grid scrolls and resumes once it is idle,
                    // unless the fragment has been destroyed.
                    if (glideRequest) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(StoreBaseFragment.this).resumeRequests();
                        } else {
                            Glide.with(StoreBaseFragment.this).pauseRequests();
                        }
                    }
                }
            });
            // The stub is inflated only when a load finds no network.
            viewStub = rootView.findViewById(R.id.layout_net_exception_stub);


        }
    }

    /**
     * 请求数据
     */
    private void loadData() {
        // Offline: shows the retry layout and logs a network error. Online: starts the fetch.
        if (!(NetworkUtil.isNetWorkAvailable(context))) {
            showNetworkLayout();

            HashMap<String, String> errParams = new HashMap<>();
            errParams.put("error_type", "network_error");
            LwpStatistics.sendEvent(context, "tablauncher_error", errParams);
            LwpStatistics.saveAndShowTestLog(context, "test_launcher_store_load_failued", errParams);
        } else {
            netWorkConnect();
        }
    }

    /**
     * A ViewStub can inflate only once; a second call throws, and the catch leaves the earlier
     * layout and its retry listener in place.
     */
    private void showNetworkLayout() {
        try {
            viewStub.inflate();
            if (mProgressBar != null) {
                if (mProgressBar.getVisibility() != View.GONE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
            netWorkExceptionLayout = rootView.findViewById(R.id.layout_net_work);
            netWorkStateLayout = rootView.findViewById(R.id.layout_net_work_state);
            Button retry = rootView.findViewById(R.id.btn_retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button fetches if the network is back; otherwise it wobbles the
                    // network-state layout.
                    if (NetworkUtil.isNetWorkAvailable(context)) {
                        netWorkConnect();
                    } else {
                        // The animation is built lazily on the first failed retry and reused after
                        // that.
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
     * Fetches only when nothing has been loaded yet. It always hides the error layout and shows
     * the spinner, so the spinner stays visible until a callback hides it.
     */
    private void netWorkConnect() {
        if (!haveLoadData) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            initData();
        }
        if (netWorkExceptionLayout != null) {
            netWorkExceptionLayout.setVisibility(View.GONE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private AnimationSet getNetWorkAnimationSet() {
        // Rocks between -3 and 3 degrees around the view's centre; 200 ms per pass with 3 reversed
        // repeats gives 4 passes, or 800 ms.
        Animation rotate = new RotateAnimation(
                -3, 3,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(3);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotate);
        return animationSet;
    }

    private void initData() {
        // Start time for the "loadtime" value reported when the fetch completes.
        startLoadTime = System.currentTimeMillis();

        // Requests the URL for this fragment's type at page index 0.
        StoreDataRequest.downloadData(StoreDataRequest.getUrlByType(mFragmentType, 0, context), new DownloadListener() {
            @Override
            public void onComplete(final String result) {

                // The work is posted to the handler so the views are touched on its thread,
                // whichever thread the listener calls back on; a delay of 0 is a plain post.
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        // Parsed as DATA_TYPE_PLUGIN, so items come from the "themes" key, up to
                        // one page, and the new-user and main-pager rules never apply.
                        ArrayList<ItemData> dataList = new DataParse(result, DataParse.DATA_TYPE_PLUGIN)
                                .getWidgetItemList(context, StoreDataRequest.SINGLE_PAGE_NUMBER, false);
                        // A null result means a parse failure, which is shown the same way as an
                        // empty list.
                        if (dataList == null || dataList.size() == 0) {
                            mLoadErrorText.setVisibility(View.VISIBLE);
                            mLoadErrorText.setText(R.string.no_screen_theme_data);
                        } else {
                            // Walks backwards so each removal leaves the indexes still to be
                            // visited unchanged; e.g. with 3 items and index 1 installed, index 0
                            // is checked next as before. This check uses real_package_name, while
                            // DataParse checked package_name.
                            for (int i = dataList.size() - 1; i >= 0; i--) {
                                if (Utils.isAppExist(context, dataList.get(i).getReal_package_name())) {
                                    dataList.remove(i);
                                }
                            }
                            haveLoadData = true;
                            recyclerViewAdapter.setList(dataList);
                            recyclerViewAdapter.notifyDataSetChanged();
                            // All items can be filtered out here, leaving the message shown while
                            // haveLoadData is already true.
                            if (dataList.size() == 0) {
                                mLoadErrorText.setVisibility(View.VISIBLE);
                                mLoadErrorText.setText(R.string.no_screen_theme_data);
                            } else if (dataList.size() > 0) {
                                // The first page-view event goes out here; later ones depend on
                                // this flag.
                                haveAvailableData = true;
                                sendPvEvent(context);
                            }
                        }

                        long loadFinishTime = System.currentTimeMillis();
                        // Elapsed milliseconds from initData to parsing, sent as text.
                        long loadTime = loadFinishTime - startLoadTime;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("loadtime", loadTime + "");
                        String eventName = "";
                        if (mFragmentType == TYPE_LAUNCHER) {
                            eventName = "Launcher_Store_onload_finish";
                        } else if (mFragmentType == TYPE_KEYBOARD) {
                            eventName = "pro_keyboard_Store_onload_finish";
                        }
                        if (!TextUtils.isEmpty(eventName)) {
                            LwpStatistics.sendEvent(context, eventName, params);
                        }

                    }
                };
                handler.postDelayed(mRunnable, 0);

            }

            @Override
            public void onError() {
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The error text keeps whatever the layout gives it, and haveLoadData
                        // stays false, so a later netWorkConnect may fetch again.
                        mLoadErrorText.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        HashMap<String, String> errParams = new HashMap<>();
                        errParams.put("error_type", "load_error");
                        String sendTag = "";
                        if (mFragmentType == TYPE_LAUNCHER) {
                            sendTag = "tablauncher_error";
                        } else if (mFragmentType == TYPE_KEYBOARD) {
                            sendTag = "pro_tabkeyboard_error";
                        }
                        if (!TextUtils.isEmpty(sendTag)) {
                            LwpStatistics.sendEvent(context, sendTag, errParams);
                        }
                    }
                };
                handler.postDelayed(mRunnable, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts a page view on return to the screen only when data was shown, the tab is visible
        // and the fragment is attached.
        if (haveAvailableData && isVisibleToUser && context != null) {
            sendPvEvent(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        glideRequest = false;
    }
}
