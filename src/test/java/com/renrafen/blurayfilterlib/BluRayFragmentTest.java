/*
 * Robolectric tests of the blue-light filter tab. They check how the open button, the filter
 * switch, the overlay permission, the first-use guide and another app owning the filter decide
 * whether the filter turns on. Each test sets preferences and the overlay permission first, then
 * hosts a fresh BluRayFragment through FragmentHost, clicks its views and checks the layout shown,
 * the saved status and the service action started. The shared config file is deleted before each
 * test, so no earlier owner or used flag carries over.
 */
package com.renrafen.blurayfilterlib;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.renrafen.blurayfilterlib.event.NightModeChangedEvent;
import com.renrafen.blurayfilterlib.fragment.BluRayFragment;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import mobi.rennovik.ezweather.FragmentHost;
import mobi.rennovik.ezweather.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BluRayFragmentTest {
    private Application app;
    private ActivityController<FragmentHost> host;
    private BluRayFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shared config is a file under BluraySdConfig.FILE_DIR, so external storage is
        // reported mounted for it to be read and written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new java.io.File(BluraySdConfig.FILE_DIR, "bluray_sd_config").delete();
    }

    /**
     * Every test sets its preferences and permission before calling this, and gets a new fragment
     * in a new host each time.
     */
    private void showTab() {
        fragment = new BluRayFragment();
        host = FragmentHost.host(fragment);
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * The filter counts as shown only when both hold at once: the settings panel is visible and
     * the open layout is gone.
     */
    private boolean filterShown() {
        return view(R.id.blu_ray_setting_view).getVisibility() == View.VISIBLE
                && view(R.id.open_bluar_layout).getVisibility() == View.GONE;
    }

    private String nextServiceAction() {
        // getNextStartedService takes the intent off Robolectric's queue, and null means nothing
        // was started, so tests can assert that no service start happened.
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void theOpenButtonTurnsTheFilterOnWhenAllowed() {
        // Guide already seen and overlays allowed, so the click goes straight to turning the
        // filter on.
        BlurayPreference.setHaveShowGuide(app);
        ShadowSettings.setCanDrawOverlays(true);
        showTab();
        assertFalse(filterShown());

        view(R.id.blu_ray_open_btn).performClick();

        assertTrue(filterShown());
        assertTrue(BlurayPreference.getBlueOpenStatus(app));
        assertEquals("start_service", nextServiceAction());
        assertTrue(BluraySdConfig.getInstance(app).isBlurayHaveUsed());
    }

    @Test
    public void theFilterSwitchTurnsItOffAlsoAfterASyncThatChangedNothing() {
        BlurayPreference.setBlueOpenStatus(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        showTab();
        // A night-mode event saying the filter is on, which matches the saved state; the switch
        // must still turn the filter off after such a sync.
        EventBus.getDefault().post(new NightModeChangedEvent(true));

        view(R.id.blue_filter_status).performClick();

        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        assertEquals("stop_service", nextServiceAction());
    }

    @Test
    public void withoutOverlayPermissionTheButtonAsksForItAndTheReturnTurnsTheFilterOn() {
        BlurayPreference.setHaveShowGuide(app);
        ShadowSettings.setCanDrawOverlays(false);
        showTab();

        view(R.id.blu_ray_open_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.bluray_permission_tip), Shadows.shadowOf(dialog).getMessage());
        // Without permission the click shows a tip dialog and starts no service.
        assertNull(nextServiceAction());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Run the posted work so that the start of the settings activity is recorded.
        ShadowLooper.idleMainLooper();
        Intent settings = Shadows.shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The overlay settings page is opened for this app's package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from settings with permission granted, pausing and resuming the host is
        // enough for the fragment to turn the filter on.
        host.pause().resume();

        assertTrue(filterShown());
        assertTrue(BlurayPreference.getBlueOpenStatus(app));
        assertEquals("start_service", nextServiceAction());
    }

    @Test
    public void theFirstUseOpensTheGuideWhoseReturnTurnsTheFilterOn() {
        // The guide is not marked seen, so the first click opens it instead of the filter.
        ShadowSettings.setCanDrawOverlays(true);
        showTab();

        view(R.id.blu_ray_open_btn).performClick();
        ShadowActivity.IntentForResult guide = Shadows.shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(BluRayGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a fragment's request code comes back with
        // bits above them set by its host.
        assertEquals(BluRayFragment.REQUEST_CODE_GUIDE_PAGE, guide.requestCode & 0xffff);
        assertFalse(filterShown());

        // An OK result from the guide turns the filter on and also sets the notification status.
        Shadows.shadowOf(host.get()).receiveResult(guide.intent, android.app.Activity.RESULT_OK, null);

        assertTrue(filterShown());
        assertTrue(BlurayPreference.getNotificationOpenStatus(app));
        assertEquals("start_service", nextServiceAction());
    }

    @Test
    public void anotherAppOwningTheFilterOnlyShowsTheTip() throws Exception {
        // Another installed package owns the filter and has it open in the shared config, so this
        // app only shows a tip.
        Installed.install("com.other.lwp", null);
        BluraySdConfig config = BluraySdConfig.getInstance(app);
        config.saveBlurayPkgName("com.other.lwp");
        config.saveBlurayStateOpen();
        BlurayPreference.setHaveShowGuide(app);
        ShadowSettings.setCanDrawOverlays(true);
        showTab();

        view(R.id.blu_ray_open_btn).performClick();

        assertEquals(app.getString(R.string.bluray_other_app_tip),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(filterShown());
        assertNull(nextServiceAction());
    }

    @Test
    public void theGuideMarksItselfSeen() {
        // Just showing the guide once marks it as seen.
        org.robolectric.Robolectric.buildActivity(BluRayGuideActivity.class).setup();
        assertTrue(BlurayPreference.haveShowGuide(app));
    }
}
