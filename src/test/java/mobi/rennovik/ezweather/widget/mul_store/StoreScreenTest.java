/*
 * Runs the store app end to end against the local StoreServer. launch() starts SplashActivity as
 * the launcher does, follows the intent it starts to LwpStoreActivity, and returns the store's
 * controller. The store holds a four-tab ViewPager: tab() reaches a tab's fragment through the
 * adapter, list() gets its RecyclerView, and waitFor() alternates sleeping with running the main
 * looper so background loads can post their results. The tests cover first-run analytics and
 * defaults, opening the tool tab from extras or events, paging and retry, offline retry, applying
 * a wallpaper through the system chooser, and item taps.
 */
package mobi.rennovik.ezweather.widget.mul_store;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.blurayfilterlib.BluRayGuideActivity;
import com.renrafen.blurayfilterlib.event.BlurayNotifyClickEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import example.store.StoreServer;
import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.Installed;
import mobi.rennovik.ezweather.lwp.commonlib.activity.LwpStoreActivity;
import mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity;
import mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaper;
import mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaperTest;
import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.activity.DownloadActivity;
import mobi.rennovik.ezweather.widget.mul_store.fragment.StoreBaseFragment;
import mobi.rennovik.ezweather.widget.mul_store.lwp.LwpFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StoreServer.useAsProxy();
        // Cleared so each test sees only the events it causes.
        Analytics.reset();
    }

    /**
     * Tries up to 200 times, each try 20 ms of sleep plus 20 ms of looper time, about 4 s of wall
     * time; the final assert checks the condition once more and fails the test if it still does
     * not hold.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** Starts the app as the launcher does and follows SplashActivity to the store. */
    private ActivityController<LwpStoreActivity> launch(Intent splashExtras) {
        // The store is built from the intent the splash started, so the splash's extras reach it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashExtras).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(LwpStoreActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LwpStoreActivity.class, next).setup();
    }

    private ActivityController<LwpStoreActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    private static Fragment tab(Activity store, int index) {
        // The store's first fragment holds the pager; instantiateItem asks the pager's adapter for
        // the fragment at that position, which is the same call the pager uses to make its pages.
        Fragment storeFragment = ((LwpStoreActivity) store).getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = storeFragment.getView().findViewById(R.id.vp_store);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static ViewPager pager(Activity store) {
        return store.findViewById(R.id.vp_store);
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recycler_view);
    }

    /** Shows the end of the list, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last position binds the footer row, and binding it asks for the next
        // page; idling the looper lets the scroll and the bind run.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFirstLaunchReportsSetsTheDefaultsAndShowsTheStoresFirstPage() throws Exception {
        final Activity store = launch().get();
        // Events are recorded as "name {params}"; a first launch records First_open, gyroscope
        // with haveGyro=false, and the store's page view, and also sets the full-screen-ad default
        // to "true".
        assertTrue(Analytics.umeng().contains("First_open {}"));
        assertTrue(Analytics.umeng().contains("gyroscope {haveGyro=false}"));
        assertTrue(Analytics.umeng().contains("LwpStoreActivity_PV_a {}"));
        assertEquals("true", FirebaseRemoteConfig.getInstance().getString("lwp_show_full_screen_ad"));
        assertEquals(4, pager(store).getAdapter().getCount());
        assertEquals(0, pager(store).getCurrentItem());

        final RecyclerView lwps = list(tab(store, 0));
        // 22 rows are the 20 items of the first page plus 2 more rows.
        waitFor(() -> lwps.getAdapter().getItemCount() == 22);
    }

    @Test
    public void laterLaunchesWithAFilterExtraOpenTheToolTabAndThePushAlsoTheGuide() {
        // The first launch is finished and its events cleared, so the next launches run as later
        // ones and record No-first_open.
        launch().get().finish();
        Analytics.reset();

        // The notification_setting extra opens the tab at index 3.
        Activity fromNotification = launch(new Intent().putExtra("notification_setting", "notification_setting")).get();
        assertEquals(3, pager(fromNotification).getCurrentItem());
        assertTrue(Analytics.umeng().contains("No-first_open {}"));

        // The push_setting extra also opens tab 3 and, in addition, starts BluRayGuideActivity for
        // a result.
        Activity fromPush = launch(new Intent().putExtra("push_setting", "push_setting")).get();
        assertEquals(3, pager(fromPush).getCurrentItem());
        assertEquals(BluRayGuideActivity.class.getName(),
                Shadows.shadowOf(fromPush).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void afterARecreationAPushTapStillOpensTheFiltersGuide() {
        ActivityController<LwpStoreActivity> store = launch();
        pager(store.get()).setCurrentItem(1);
        // The event is posted after recreate, so the new activity instance must receive it; it
        // switches from tab 1 to tab 3 and starts the guide.
        store.recreate();
        EventBus.getDefault().post(new BlurayNotifyClickEvent("push_setting"));
        assertEquals(3, pager(store.get()).getCurrentItem());
        assertEquals(BluRayGuideActivity.class.getName(),
                Shadows.shadowOf(store.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFilterTapOnARunningStoreSwitchesToTheToolTab() {
        ActivityController<LwpStoreActivity> store = launch();
        // On a store that is already running, a new intent with the notification extra must switch
        // to tab 3.
        store.newIntent(new Intent(app, LwpStoreActivity.class).putExtra("notification_setting", "notification_setting"));
        assertEquals(3, pager(store.get()).getCurrentItem());
    }

    @Test
    public void theWallpaperTabPagesToTheEndAndLeavesInstalledOnesOut() throws Exception {
        // With aurora installed, the first page shows 21 rows instead of 22 and the full list 26
        // instead of 27; after the second scroll the footer reads no_more and the count stays the
        // same.
        Installed.install("mobi.rennovik.ezweather.lwp.aurora", null);
        final RecyclerView lwps = list(tab(launch().get(), 0));
        waitFor(() -> lwps.getAdapter().getItemCount() == 21);

        scrollToEnd(lwps);
        waitFor(() -> lwps.getAdapter().getItemCount() == 26);
        scrollToEnd(lwps);
        waitFor(() -> {
            TextView footer = lwps.findViewById(R.id.text_loading);
            return footer != null && footer.getText().toString().equals(app.getString(R.string.no_more));
        });
        assertEquals(26, lwps.getAdapter().getItemCount());
    }

    /**
     * The next page fails; the footer's next bind asks for that page again, and a later tap on the
     * old retry text asks for nothing.
     */
    private static void aFailedPageIsAskedForAgain(final RecyclerView list, int firstCount, final int allCount) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == firstCount);
        // A socket bound to port 0 gets a free port; once it is closed, the proxy points at a port
        // with no listener, so the next request fails to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        // Pooled connections are evicted so that a kept-alive connection to the store server
        // cannot carry the request anyway.
        com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
        scrollToEnd(list);
        waitFor(() -> {
            TextView footer = list.findViewById(R.id.text_loading);
            return footer != null && footer.getText().toString().equals(list.getContext().getString(R.string.load_error_try_again));
        });
        // Kept so that the stale retry view can be tapped after the list has moved on.
        TextView oldRetry = list.findViewById(R.id.text_loading);

        StoreServer.useAsProxy();
        // With the proxy restored, rebinding only the footer row at firstCount - 1 must ask for
        // the failed page again, e.g. 22 rows grow to 27.
        list.getAdapter().notifyItemChanged(firstCount - 1);
        ShadowLooper.idleMainLooper();
        waitFor(() -> list.getAdapter().getItemCount() == allCount);
        // 25 rounds of 20 ms give any request the stale tap starts time to land; the count must
        // still be allCount.
        oldRetry.performClick();
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(allCount, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageIsAskedForAgainInTheWallpaperAndLauncherTabs() throws Exception {
        Activity store = launch().get();
        aFailedPageIsAskedForAgain(list(tab(store, 0)), 22, 27);
        // The launcher fragment is taken before it becomes current; setCurrentItem then starts its
        // first load, and its rows grow from 21 to 25.
        StoreBaseFragment launcher = (StoreBaseFragment) tab(store, 1);
        pager(store).setCurrentItem(1);
        aFailedPageIsAskedForAgain(list(launcher), 21, 25);
    }

    @Test
    public void aTabShownBeforeItIsAttachedLoadsOnceItsViewIsMade() throws Exception {
        final StoreBaseFragment launcher = new mobi.rennovik.ezweather.widget.mul_store.lwp.LauncherFragment();
        // The fragment is marked visible before it is hosted, so the hint arrives while it has no
        // view; it must still load 21 rows once the view exists.
        launcher.setUserVisibleHint(true);
        mobi.rennovik.ezweather.FragmentHost.host(launcher);
        waitFor(() -> launcher.recyclerViewAdapter.getItemCount() == 21);
    }

    @Test
    public void offlineTheWallpaperTabOffersARetryThatLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the wallpaper tab must show its network layout instead of a
        // list.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Activity store = launch().get();
        final Fragment lwp = tab(store, 0);
        assertEquals(View.VISIBLE, lwp.getView().findViewById(R.id.layout_net_work).getVisibility());

        Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // After a connected Wi-Fi network is set, retry must load 22 rows and hide the network
        // layout.
        lwp.getView().findViewById(R.id.btn_retry).performClick();
        waitFor(() -> list(lwp).getAdapter().getItemCount() == 22);
        assertEquals(View.GONE, lwp.getView().findViewById(R.id.layout_net_work).getVisibility());
    }

    @Test
    public void theHeaderAppliesThisWallpaperAndOpensTheInstalledList() throws Exception {
        Activity store = launch().get();
        LwpFragment lwp = (LwpFragment) tab(store, 0);
        // The header's confirm button starts the live-wallpaper chooser for this app's
        // BaseWallpaper.
        lwp.getView().findViewById(R.id.skin_confirm).performClick();

        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(store).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(app, BaseWallpaper.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Only the low 16 bits are compared, because the upper bits can carry a fragment index
        // when a support fragment starts the activity.
        assertEquals(3, chooser.requestCode & 0xffff);

        // Wallpaper state is set up before the OK result is delivered; the store must then start
        // the success screen with fromType 1 and the video name.
        BaseWallpaperTest.useThisWallpaper();
        Shadows.shadowOf(store).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Intent success = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ApplySuccessActivityForAd.class.getName(), success.getComponent().getClassName());
        assertEquals(1, success.getIntExtra("fromType", 0));
        assertEquals("wallpaper.mp4", success.getStringExtra("videoName"));

        // The header's download area opens the installed list.
        lwp.getView().findViewById(R.id.download_layout).performClick();
        assertEquals(DownloadActivity.class.getName(), Shadows.shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLauncherAndKeyboardTabsLoadTheirOwnListsWhenFirstShownAndPage() throws Exception {
        Activity store = launch().get();
        // Item totals per type: 24 for the launcher tab and 23 for the keyboard tab; once every
        // page is in, each list shows its total plus 1 row.
        int[] itemsOfType = {24, 23};
        for (int index = 1; index <= 2; index++) {
            final StoreBaseFragment tab = (StoreBaseFragment) tab(store, index);
            // Before a tab is shown it has loaded nothing.
            assertEquals(0, tab.recyclerViewAdapter.getItemCount());
            pager(store).setCurrentItem(index);
            waitFor(() -> tab.recyclerViewAdapter.getItemCount() == 21);
            RecyclerView list = list(tab);
            if (index == 2) {
                // The first keyboard row must be Classic, the first item the server gives for type
                // 2.
                TextView keyboard = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_store_keyboard_item_title);
                assertEquals("Classic", keyboard.getText().toString());
            }
            scrollToEnd(list);
            final int all = itemsOfType[index - 1] + 1;
            waitFor(() -> tab.recyclerViewAdapter.getItemCount() == all);
        }
        // Showing the launcher tab increments its show count once.
        assertEquals(1, LwpPreference.getLauncherStoreShowCount(app));
    }

    @Test
    public void anItemTapReportsTheClickSavesItsAttributionAndOpensTheStorePage() throws Exception {
        Activity store = launch().get();
        final RecyclerView lwps = list(tab(store, 0));
        waitFor(() -> lwps.getAdapter().getItemCount() == 22);
        // Cleared after loading, so get(1) below is the click's second event.
        Analytics.reset();

        // Tapping the row at position 1 must record both click events, store the install
        // attribution for aurora ending in eventName&lwp_download, and open aurora's store page.
        lwps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_root_layout).performClick();

        assertTrue(Analytics.umeng().contains("tablwp_item_click_a {}"));
        assertTrue(Analytics.umeng().get(1).startsWith("lwp_item_click"));
        String pkg = "mobi.rennovik.ezweather.lwp.aurora";
        assertTrue(LwpPreference.getEventNameByInstallPkgName(app, pkg).endsWith("eventName&lwp_download"));
        assertEquals(pkg, Shadows.shadowOf(app).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void theInstalledListAppliesTheChosenWallpaper() throws Exception {
        // The installed list holds one entry; tapping it starts the chooser, and an OK result
        // opens the success screen with fromType 2, where the header path gives 1.
        final Activity downloads = Robolectric.buildActivity(DownloadActivity.class,
                new Intent().putExtra("videoName", "wallpaper.mp4")).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(downloads).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, BaseWallpaper.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        BaseWallpaperTest.useThisWallpaper();
        Shadows.shadowOf(downloads).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Intent success = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ApplySuccessActivityForAd.class.getName(), success.getComponent().getClassName());
        assertEquals(2, success.getIntExtra("fromType", 0));
    }
}
