/*
 * Hosts four store tabs in a ViewPager, in this order: live wallpaper, launcher themes, keyboard,
 * and the BluRay tool. initView builds the child fragments, the pager adapter and the
 * NavigationTabBar. It forwards a "videoName" argument to the wallpaper tab, and notification or
 * push setting arguments to the tool tab, which it then opens. The fragment listens on EventBus
 * from onCreate to onDestroy, and a notify-click event switches to the tool tab. Each tab
 * selection updates counters in LwpPreference and sends an analytics event.
 */
package mobi.rennovik.ezweather.widget.mul_store.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.amberstore.R;
import com.renrafen.amberutils.DateUtils;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.navigationtabbar.NavigationTabBar;
import com.renrafen.blurayfilterlib.event.BlurayNotifyClickEvent;
import com.renrafen.blurayfilterlib.fragment.BluRayFragment;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;
import mobi.rennovik.ezweather.widget.mul_store.lwp.KeyboradFragment;
import mobi.rennovik.ezweather.widget.mul_store.lwp.LauncherFragment;
import mobi.rennovik.ezweather.widget.mul_store.lwp.LwpFragment;
import mobi.rennovik.ezweather.widget.mul_store.store.StoreContract;
import mobi.rennovik.ezweather.widget.mul_store.store.StorePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements StoreContract.BaseView so the StorePresenter created in onCreateView can call back
 * into it.
 */
public class StoreFragment extends Fragment implements StoreContract.BaseView {

    private NavigationTabBar navigationTabBar;

    private List<Fragment> fragmentList;

    private FragmentPagerAdapter fragmentPagerAdapter;
    private LwpFragment mLwpFragment;
    private LauncherFragment mLaucherFragment;
    private KeyboradFragment mKeyBoardFragment;
    private BluRayFragment mToolFragment;
    private ViewPager mViewPager;
    private Context mContext;

    public static final String ERROR_TYPE_NETWORK_ERROR = "network_error";
    public static final String ERROR_TYPE_LOAD_ERROR = "load_error";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, so events keep arriving while
        // the view is torn down between those two calls.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_fragment_layout, null);
        initView(view);

        // A new presenter is created on every view creation and is not kept; it gets this fragment
        // as its view.
        StorePresenter storePresenter = new StorePresenter(getContext(), this);
        storePresenter.getGpVersionName();

        return view;
    }

    private void initView(View view) {

        mViewPager = view.findViewById(R.id.vp_store);

        fragmentList = new ArrayList<>();

        mLwpFragment = new LwpFragment();

        //当跳转到动态壁纸页面时，若有传值需转发参数
        Bundle dataBundle = getArguments();
        // getArguments returns this fragment's own bundle, so clearing it also removes the setting
        // keys that are read further down. When videoName is present, those tool-tab checks
        // therefore find nothing.
        if (dataBundle != null) {
            String videoName = dataBundle.getString("videoName");
            if (!TextUtils.isEmpty(videoName)){
                dataBundle.clear();
                dataBundle.putString("videoName",videoName);
                mLwpFragment.setArguments(dataBundle);
            }
        }

        mLaucherFragment = new LauncherFragment();
        // Positions in this list are the tab indexes used by the tab models and by onPageSelected:
        // 0 wallpaper, 1 launcher, 2 keyboard, 3 tool.
        fragmentList.add(mLwpFragment);
        fragmentList.add(mLaucherFragment);

        mKeyBoardFragment = new KeyboradFragment();
        fragmentList.add(mKeyBoardFragment);

        mToolFragment = new BluRayFragment();
        fragmentList.add(mToolFragment);

        // When not added, the pager gets no adapter and the tab bar is never set up, so
        // showCheckAdIcon only acts through its null check.
        if (isAdded()) {

            fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragmentList.get(position);
                }

                @Override
                public int getCount() {
                    return fragmentList.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // After a recreation the child manager hands back its restored page instead
                    // of calling getItem, so the tool tab field follows the page on screen.
                    Object fragment = super.instantiateItem(container, position);
                    // Index 3 is the tool tab, whose field must point at the live page for onEvent
                    // and the argument forwarding.
                    if (position == 3) {
                        mToolFragment = (BluRayFragment) fragment;
                    }
                    return fragment;
                }
            };

            mViewPager.setAdapter(fragmentPagerAdapter);
            // Keeps up to two pages on each side alive; from page 1 all four pages stay alive,
            // while from page 0 the tool tab is not yet created.
            mViewPager.setOffscreenPageLimit(2);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    String formatDate = DateUtils.formatDate(System.currentTimeMillis(), DateUtils.ymd);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("userdate", formatDate);
                    // Wallpaper, launcher and keyboard selections also bump their stored counters;
                    // the tool tab only sends an event.
                    if (position == 0) {
                        LwpPreference.saveLwpTabClickCount(mContext);
                        LwpStatistics.sendEvent(mContext, "tablwp_click", params);
                    } else if (position == 1) {
                        LwpPreference.saveLauncherStoreShowCount(mContext);
                        LwpStatistics.sendEvent(mContext, "tablauncher_click", params);
                    } else if (position == 2) {
                        LwpPreference.saveKeyboardStoreShowCount(mContext);
                        LwpStatistics.sendEvent(mContext, "pro_tabkeyboard_click", params);
                    } else if (position == 3) {
                        LwpStatistics.sendEvent(mContext, "tabtool_click", params);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            navigationTabBar = view.findViewById(R.id.ntb_horizontal);

            navigationTabBar.setShowAd(false);

            ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

            int activeColor = getResources().getColor(R.color.store_tab_selected);
            models.add(
                    new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.photo), activeColor)
                            .title(getString(R.string.tab_title_LWP))
                            .build()
            );
            models.add(
                    new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.t_shirt), activeColor)
                            .title(getString(R.string.tab_title_theme))
                            .build()
            );
            models.add(
                    new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.baseline_keyboard), activeColor)
                            .title(getString(R.string.tab_title_keyboard))
                            .build()
            );
            models.add(
                    new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.tool), activeColor)
                            .title(getString(R.string.tab_title_tool))
                            .build()
            );

            navigationTabBar.setModels(models);

            // Links the tab bar to the pager, starting on the first tab.
            navigationTabBar.setViewPager(mViewPager, 0);

            // Either key, when its value equals its own name, passes the whole argument bundle to
            // the tool tab and jumps there without animation.
            if (dataBundle != null&&mToolFragment != null) {
                //当跳转到蓝光滤镜页面时，若有传值需转发参数
                String settingParam = dataBundle.getString("notification_setting");
                if (!TextUtils.isEmpty(settingParam) && settingParam.equals("notification_setting")) {
                    mToolFragment.setArguments(getArguments());
                    mViewPager.setCurrentItem(3,false);
                }

                settingParam = dataBundle.getString("push_setting");
                if (!TextUtils.isEmpty(settingParam) && settingParam.equals("push_setting")) {
                    mToolFragment.setArguments(getArguments());
                    mViewPager.setCurrentItem(3,false);
                }
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void startBlueService() {
        mContext.startService(new Intent(mContext, ScreenDimmerService.class));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BlurayNotifyClickEvent notifyClickEvent){
        if(mViewPager.getCurrentItem() != 3){
            mViewPager.setCurrentItem(3);
            if(mToolFragment != null && notifyClickEvent.channel.equals("push_setting")){
                mToolFragment.startGuideActivtyFromPush();
            }
        }

    }

    @Override
    public void showCheckAdIcon() {
        if (navigationTabBar != null) {
            navigationTabBar.setAdType(true);
        }
    }
}
