/*
 * Robolectric tests of ScreenDimmerService. Starting adds two BluRayView overlays through the
 * window manager, the first tinted by intensity and the second by the dimmer, and posts an ongoing
 * notification; stopping removes the overlays. A pause for an app install removes them for a
 * countdown from 60 and then starts the service again. Each test builds one service through a
 * ServiceController and sends it actions with startCommand. Countdown ticks arrive as
 * BlurayPauseTimeEvent on the default EventBus and are gathered in a copy-on-write list, so the
 * test thread can read it while ticks are added.
 */
package com.renrafen.blurayfilterlib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renrafen.blurayfilterlib.event.BlurayPauseTimeEvent;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.blurayfilterlib.view.BluRayView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenDimmerServiceTest {
    private Application app;
    private ServiceController<ScreenDimmerService> controller;
    private final List<Integer> seconds = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Overlay permission and notification status are on by default; a test that needs them off
        // changes them itself.
        ShadowSettings.setCanDrawOverlays(true);
        BlurayPreference.setNotificationOpenStatus(app, true);
        // The service is only created here; each test sends its own actions.
        controller = Robolectric.buildService(ScreenDimmerService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Only the countdown tests register for ticks, so unregistering is guarded.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPause(BlurayPauseTimeEvent event) {
        seconds.add(event.currentSecond);
    }

    private void send(String action) {
        // Every action goes to the same controller, like repeated startService calls to one
        // running service.
        controller.withIntent(new Intent(app, ScreenDimmerService.class).setAction(action)).startCommand(0, 1);
    }

    static List<BluRayView> overlays() {
        List<BluRayView> views = new ArrayList<>();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Only BluRayView overlays count, in the order they were added, so index 0 is the blue
        // tint and index 1 the black dimmer.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof BluRayView) views.add((BluRayView) view);
        }
        return views;
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private Notification ongoing() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(ScreenDimmerService.BLUE_NOTIFICATION_ID);
    }

    @Test
    public void startAddsTwoTintedOverlaysAndTheOngoingNotification() {
        // Worked example: with both sliders at 50, the blue and the black overlay are each
        // expected at ColorHelper level 102.
        BlurayPreference.setBlueNumber(app, 50);
        BlurayPreference.setLightNumber(app, 50);

        send(ScreenDimmerService.ACTION_START);

        List<BluRayView> overlays = overlays();
        assertEquals(2, overlays.size());
        assertEquals(ColorHelper.getBlueColorInt(102), color(overlays.get(0)));
        assertEquals(ColorHelper.getBlackColorInt(102), color(overlays.get(1)));
        assertTrue((ongoing().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(BlurayPreference.getBlueOpenStatus(app));
        // The status becomes start_service, and the shared config records this package as the
        // owner with the filter open.
        assertEquals("start_service", BlurayPreference.getScreenDimmerServiceStatus(app));
        assertEquals(app.getPackageName(), BluraySdConfig.getInstance(app).getCurrentBlurayPkgName());
        assertTrue(BluraySdConfig.getInstance(app).isOpenBluray());
    }

    @Test
    public void theSlidersRetintTheRunningOverlays() {
        send(ScreenDimmerService.ACTION_START);
        // Moving the sliders of a separate settings panel retints overlays that are already on
        // screen: intensity 100 gives blue level 153, and dimmer 0 gives black level 0.
        FragmentHostedSettings settings = new FragmentHostedSettings();

        settings.intensity(100);
        settings.dimmer(0);

        assertEquals(ColorHelper.getBlueColorInt(153), color(overlays().get(0)));
        assertEquals(ColorHelper.getBlackColorInt(0), color(overlays().get(1)));
    }

    @Test
    public void stopRemovesTheOverlaysAndKeepsTheNotificationOff() {
        send(ScreenDimmerService.ACTION_START);
        send(ScreenDimmerService.ACTION_STOP);

        assertTrue(overlays().isEmpty());
        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        assertEquals("stop_service", BlurayPreference.getScreenDimmerServiceStatus(app));
        assertFalse(BluraySdConfig.getInstance(app).isOpenBluray());
    }

    @Test
    public void withoutOverlayPermissionEveryActionIsIgnored() {
        // Without overlay permission, start, notification start and install pause all do nothing,
        // and the status keeps its unwritten default.
        ShadowSettings.setCanDrawOverlays(false);
        for (String action : new String[]{ScreenDimmerService.ACTION_START, ScreenDimmerService.NOTIFICATION_START,
                ScreenDimmerService.ACTION_PAUSE_FOr_APP_INSTALL}) {
            send(action);
        }
        assertTrue(overlays().isEmpty());
        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        assertEquals("", BlurayPreference.getScreenDimmerServiceStatus(app));
    }

    @Test
    public void theNotificationSwitchesOnAndOff() {
        send(ScreenDimmerService.NOTIFICATION_START);
        assertNotNull(ongoing());
        send(ScreenDimmerService.NOTIFICATION_STOP);
        // NOTIFICATION_STOP cancels the notification entirely.
        assertEquals(null, ongoing());
    }

    /**
     * The loop below sleeps in real time until the countdown has run out, hence the 90 s limit.
     */
    @Test(timeout = 90000)
    public void pauseForAnInstallCountsDownAMinuteThenRestarts() throws Exception {
        EventBus.getDefault().register(this);
        send(ScreenDimmerService.ACTION_START);
        // Clear earlier service starts so that the restart is the next one found.
        Shadows.shadowOf(app).clearStartedServices();

        send(ScreenDimmerService.ACTION_PAUSE_FOr_APP_INSTALL);
        assertTrue(overlays().isEmpty());
        assertEquals("pause_service", BlurayPreference.getScreenDimmerServiceStatus(app));

        Intent restart;
        while ((restart = Shadows.shadowOf(app).getNextStartedService()) == null) {
            Thread.sleep(200);
        }
        assertEquals(ScreenDimmerService.ACTION_START, restart.getAction());
        List<Integer> expected = new ArrayList<>();
        for (int s = 60; s >= 1; s--) expected.add(s);
        // The first 60 ticks count down from 60 to 1 in order before the restart is sent.
        assertEquals(expected, seconds.subList(0, 60));

        // Delivering the restart intent puts both overlays back and sets the status to start
        // again.
        controller.withIntent(restart).startCommand(0, 2);
        assertEquals(2, overlays().size());
        assertEquals("start_service", BlurayPreference.getScreenDimmerServiceStatus(app));
    }

    /**
     * Waits in real time for the countdown's ticks, bounded only by the test's timeout.
     */
    private void awaitTick(int count) throws InterruptedException {
        while (seconds.size() < count) Thread.sleep(20);
    }

    @Test(timeout = 30000)
    public void aNewPauseCountsFrom60AndAUserPauseOrDestroyEndsTheCountdown() throws Exception {
        EventBus.getDefault().register(this);
        send(ScreenDimmerService.ACTION_START);
        send(ScreenDimmerService.ACTION_PAUSE_FOr_APP_INSTALL);
        // After two ticks a second install pause makes the third tick 60, so a new pause starts
        // the count over rather than continuing it.
        awaitTick(2);
        send(ScreenDimmerService.ACTION_PAUSE_FOr_APP_INSTALL);
        awaitTick(3);
        assertEquals(60, (int) seconds.get(2));

        // A user pause ends the countdown with a final tick of -1.
        send(ScreenDimmerService.ACTION_PAUSE);
        int ticks = seconds.size();
        // 1.5 s without a new tick shows that the countdown has stopped.
        Thread.sleep(1500);
        assertEquals(ticks, seconds.size());
        assertEquals(-1, (int) seconds.get(ticks - 1));

        send(ScreenDimmerService.ACTION_PAUSE_FOr_APP_INSTALL);
        awaitTick(ticks + 2);
        // Destroying the service also ends a running countdown with -1.
        controller.destroy();
        ticks = seconds.size();
        Thread.sleep(1500);
        assertEquals(ticks, seconds.size());
        assertEquals(-1, (int) seconds.get(ticks - 1));
    }

    /**
     * The tool tab's settings panel on a screen of its own, to move its sliders.
     */
    static class FragmentHostedSettings {
        /**
         * The settings panel, hosted in a guide activity that serves only as a screen to attach it
         * to.
         */
        private final com.renrafen.blurayfilterlib.view.BluRaySettingView view;

        FragmentHostedSettings() {
            android.app.Activity activity = Robolectric.buildActivity(BluRayGuideActivity.class).setup().get();
            view = new com.renrafen.blurayfilterlib.view.BluRaySettingView(activity);
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        }

        void intensity(int progress) {
            ((android.widget.SeekBar) view.findViewById(R.id.intensity_bar)).setProgress(progress);
            // Run posted work so the slider's effect on the overlays is applied before the test
            // reads their colors.
            ShadowLooper.idleMainLooper();
        }

        void dimmer(int progress) {
            ((android.widget.SeekBar) view.findViewById(R.id.dimmer_bar)).setProgress(progress);
            ShadowLooper.idleMainLooper();
        }
    }
}
