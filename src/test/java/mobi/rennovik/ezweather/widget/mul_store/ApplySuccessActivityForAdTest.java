/*
 * Drives the screen shown after a wallpaper is applied: a progress bar fills, then a promotion
 * card appears, and its Install button records an analytics event, opens a store page and finishes
 * the screen. Each test sends HTTP through the local StoreServer and pauses the Choreographer, so
 * the bar advances only when frames() runs the main looper. Each test also clears remote-config
 * defaults and recorded events. Which promotion appears depends on state set before open(): the
 * first-apply flag, remote-config values, installed packages, and the cached widget JSON and
 * seen-id string in StorePreference. The tests then check the card's title and how the cache and
 * seen ids change.
 */
package mobi.rennovik.ezweather.widget.mul_store;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.amberstore.R;
import com.renrafen.amberutils.LwpPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import example.store.StoreServer;
import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.Installed;
import mobi.rennovik.ezweather.widget.mul_store.activity.ApplySuccessActivityForAd;
import mobi.rennovik.ezweather.widget.mul_store.utils.StorePreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplySuccessActivityForAdTest {
    /**
     * Two cached widgets in the store's JSON shape; only id 7 carries a promotion image.
     */
    static final String WIDGETS = "[{\"id\":\"7\",\"real_package_name\":\"com.w.seven\",\"promotion_image_url\":\"http://store.example/img/w7.png\",\"name\":\"Seven\",\"description\":\"Widget seven\"},"
            + "{\"id\":\"8\",\"real_package_name\":\"com.w.eight\",\"name\":\"Eight\",\"description\":\"Widget eight\"}]";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StoreServer.useAsProxy();
        // While the Choreographer is paused, animation frames run only when the test advances the
        // main looper, so frames() alone controls the bar.
        ShadowChoreographer.setPaused(true);
        // Empty defaults remove any promo key that an earlier test set through remote().
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        Analytics.reset();
    }

    /**
     * Replaces all defaults with this one key, so a second call drops the key set by the first;
     * the activity reads the value as a default, not as a fetched value.
     */
    private static void remote(String key, String value) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);
    }

    /**
     * fromType is always put; videoName is put only when non-null, so a null argument leaves the
     * extra absent instead of null.
     */
    private ApplySuccessActivityForAd open(int fromType, String videoName) {
        Intent intent = new Intent(app, ApplySuccessActivityForAd.class).putExtra("fromType", fromType);
        if (videoName != null) intent.putExtra("videoName", videoName);
        return Robolectric.buildActivity(ApplySuccessActivityForAd.class, intent).setup().get();
    }

    /** Lets ms of frames pass, so that the progress animation moves. */
    static void frames(int ms) {
        // Runs the looper in 16 ms steps and rounds up, e.g. frames(100) runs steps at 0, 16, …,
        // 96, which is 7 steps or 112 ms.
        for (int t = 0; t < ms; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    private static String text(ApplySuccessActivityForAd activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private static boolean cardShown(ApplySuccessActivityForAd activity) {
        return activity.findViewById(R.id.ll_feature_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachEntryShowsTheBarThenTheCardAndInstallOpensTheStore() {
        // The two arrays pair by index: fromType 1 expects clickType home, 2 expects downloaded
        // and 0 expects apply_locker.
        String[] clickTypes = {"home", "downloaded", "apply_locker"};
        int[] fromTypes = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            ApplySuccessActivityForAd activity = open(fromTypes[i], null);
            assertEquals(app.getString(R.string.store_apply_already_use), text(activity, R.id.tv_apply_state));
            assertFalse(cardShown(activity));

            // After one second of frames the bar must be full; the state text then changes, and
            // the close button and the card appear.
            frames(1000);
            ProgressBar bar = activity.findViewById(R.id.pv_apply_progress);
            assertEquals(bar.getMax(), bar.getProgress());
            assertEquals(app.getString(R.string.apply_success), text(activity, R.id.tv_apply_state));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
            assertTrue(cardShown(activity));

            activity.findViewById(R.id.bt_go_to_ad).performClick();
            // The newest recorded event is the one the click produced.
            String click = Analytics.umeng().get(Analytics.umeng().size() - 1);
            assertTrue(click, click.startsWith("ad_download_click") && click.contains("clickType=" + clickTypes[i]));
            Intent store = Shadows.shadowOf(app).getNextStartedActivity();
            // The click event's pkgName must equal the id query parameter of the store intent that
            // was started.
            assertTrue(click.contains("pkgName=" + store.getData().getQueryParameter("id")));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theFirstRunOffersTheBuiltInKeyboard() {
        ApplySuccessActivityForAd activity = open(1, null);
        frames(1000);
        assertEquals(app.getString(R.string.ad_keyboard), text(activity, R.id.text_title));
    }

    @Test
    public void aRemotePromoReplacesTheKeyboard() {
        // The remote JSON gives package, image, title and content; the card takes its title, and
        // Install opens the store page for pkgName.
        remote("Lwp_Applysuccess_ad", "{\"pkgName\":\"com.promo\",\"imgUrl\":\"http://store.example/img/p.png\",\"title\":\"Promo\",\"content\":\"Try it\"}");
        ApplySuccessActivityForAd activity = open(1, null);
        frames(1000);

        assertEquals("Promo", text(activity, R.id.text_title));
        activity.findViewById(R.id.bt_go_to_ad).performClick();
        assertEquals("com.promo", Shadows.shadowOf(app).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void aRemotePromoWithoutAnImageStillOpens() {
        // No imgUrl and no frames are run, yet the title must already be set right after setup.
        remote("Lwp_Applysuccess_ad", "{\"pkgName\":\"com.promo\",\"title\":\"Promo\",\"content\":\"Try it\"}");
        ApplySuccessActivityForAd activity = open(1, null);
        assertEquals("Promo", text(activity, R.id.text_title));
    }

    @Test
    public void laterRunsShowTheFirstCachedWidgetOnce() {
        // Marking the apply as already done makes this a later run, which reads the widget cache
        // at once instead of after the bar fills.
        LwpPreference.setApplySuccessStatus(app, true);
        // Ids 1 to 6 are already seen; showing widget 7 must append "msgId:7," and remove id 7
        // from the cached JSON while id 8 stays.
        String seenOnServer = "msgId:1,msgId:2,msgId:3,msgId:4,msgId:5,msgId:6,";
        StorePreference.setHaveShowWidgetId(app, seenOnServer);
        StorePreference.setTopWidgetData(app, WIDGETS);

        ApplySuccessActivityForAd activity = open(2, null);

        assertEquals("Seven", text(activity, R.id.text_title));
        assertEquals(seenOnServer + "msgId:7,", StorePreference.getHaveShowWidgetId(app));
        assertTrue(StorePreference.getTopWidgetData(app).contains("\"8\"")
                && !StorePreference.getTopWidgetData(app).contains("\"7\""));
    }

    @Test
    public void anInstalledPromoIsNotOffered() {
        // With this keyboard package installed, the card must not show the keyboard promotion; a
        // cached widget is shown instead, and its id is recorded as seen.
        Installed.install("com.melon.android.keyboard", null);
        StorePreference.setTopWidgetData(app, WIDGETS);
        ApplySuccessActivityForAd activity = open(1, null);
        frames(1000);
        assertFalse(text(activity, R.id.text_title).equals(app.getString(R.string.ad_keyboard)));
        assertTrue(StorePreference.getHaveShowWidgetId(app).startsWith("msgId:"));
    }

    @Test
    public void theFullScreenAdsNoFillShowsTheCardEarly() {
        LwpPreference.setApplySuccessStatus(app, true);
        // With the full-screen ad flag on and no ad filled, 100 ms (7 steps) is enough for the bar
        // to reach its 5000 max and the card to appear.
        remote("lwp_show_full_screen_ad", "true");
        ApplySuccessActivityForAd activity = open(1, null);

        frames(100);

        ProgressBar bar = activity.findViewById(R.id.pv_apply_progress);
        assertEquals(5000, bar.getMax());
        assertEquals(5000, bar.getProgress());
        assertTrue(cardShown(activity));
    }

    @Test
    public void theFirstRunWithAVideoHandsOnToTheCallerPromo() {
        // On a first run with a video name, the screen starts the caller guide activity with the
        // same videoName instead of showing the card.
        ApplySuccessActivityForAd activity = open(1, "wallpaper.mp4");
        frames(1000);

        Intent promo = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.renrafen.callerlib.player.CallerGuideActivity", promo.getComponent().getClassName());
        assertEquals("wallpaper.mp4", promo.getStringExtra("videoName"));
        assertFalse(cardShown(activity));
    }

    /**
     * The test blocks until a background fetch writes the cache; the timeout ends the run if the
     * write never comes.
     */
    @Test(timeout = 20000)
    public void theWidgetCacheRefillsWithThreeNewUninstalledWidgets() throws Exception {
        // As the first apply, the dialog reads no cache until the bar fills, and the clock stays.
        Installed.install("mobi.rennovik.ezweather.widget.sunny", null);
        // With id 2 marked seen and one widget package installed, the refilled cache must hold ids
        // 3, 4 and 5, and none of 1, 2 or 6.
        StorePreference.setHaveShowWidgetId(app, "msgId:2,");
        // open() does not wait for the refill; the loop below polls the preference from this
        // thread until the cache is written.
        open(1, null);

        while (StorePreference.getTopWidgetData(app).isEmpty()) Thread.sleep(50);
        String cached = StorePreference.getTopWidgetData(app);
        assertTrue(cached, cached.contains("\"3\"") && cached.contains("\"4\"") && cached.contains("\"5\""));
        assertFalse(cached.contains("\"1\"") || cached.contains("\"2\"") || cached.contains("\"6\""));
    }

    @Test
    public void fewerThanThreeNewWidgetsLeaveTheCacheAsItWas() throws Exception {
        LwpPreference.setApplySuccessStatus(app, true);
        // With ids 1 to 4 seen and "[]" cached, fewer than three new widgets remain; the 1.5 s
        // sleep gives the background request time to finish before the cache is checked as
        // unchanged.
        StorePreference.setHaveShowWidgetId(app, "msgId:1,msgId:2,msgId:3,msgId:4,");
        StorePreference.setTopWidgetData(app, "[]");
        open(1, null);
        Thread.sleep(1500);
        assertEquals("[]", StorePreference.getTopWidgetData(app));
    }
}
