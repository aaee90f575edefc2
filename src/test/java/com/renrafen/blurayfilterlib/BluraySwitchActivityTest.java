/*
 * Robolectric tests of BluraySwitchActivity, the screen that the ongoing notification's switch
 * opens. It plays a turn-on or turn-off animation and only afterwards starts the service with the
 * start or stop action. The test registers itself on the default EventBus to record night-mode
 * events. It polls the started-service queue while advancing the main looper, because the service
 * start waits for the animation to end.
 */
package com.renrafen.blurayfilterlib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrafen.blurayfilterlib.activity.BluraySwitchActivity;
import com.renrafen.blurayfilterlib.event.NightModeChangedEvent;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BluraySwitchActivityTest {
    private Application app;
    private final List<Boolean> nightModes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Registered for each test and unregistered after it, so events from other tests aren't
        // collected here.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNightMode(NightModeChangedEvent event) {
        nightModes.add(event.isOpen);
    }

    /** Taps the notification's switch and returns the intent it sends. */
    private Intent tapNotificationSwitch() {
        // With the notification status on, NOTIFICATION_START posts the ongoing notification that
        // carries the switch.
        BlurayPreference.setNotificationOpenStatus(app, true);
        Robolectric.buildService(ScreenDimmerService.class).create()
                .withIntent(new Intent(ScreenDimmerService.NOTIFICATION_START)).startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(nm).getNotification(ScreenDimmerService.BLUE_NOTIFICATION_ID);
        // Inflate the notification's remote view into a real layout, so its switch can be clicked
        // the way a user would.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.push_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The click goes through a pending intent; idling the looper lets it run, so the activity
        // start is recorded.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private String animateThrough(BluraySwitchActivity activity) throws InterruptedException {
        // Each round sleeps 20 ms of real time and advances the looper by 100 ms, so up to 10 s of
        // looper time pass before giving up with null.
        for (int i = 0; i < 100; i++) {
            Intent service = Shadows.shadowOf(app).getNextStartedService();
            if (service != null) return service.getAction();
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return null;
    }

    private String text(BluraySwitchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theNotificationSwitchTurnsTheFilterOnWhenItsAnimationEnds() throws Exception {
        Intent intent = tapNotificationSwitch();
        assertEquals(BluraySwitchActivity.class.getName(), intent.getComponent().getClassName());
        // Drop the service starts made while posting the notification, so the next one seen comes
        // from the activity.
        Shadows.shadowOf(app).clearStartedServices();

        // The switch intent is delivered again through newIntent, so that path runs on top of
        // create.
        BluraySwitchActivity activity = Robolectric.buildActivity(BluraySwitchActivity.class, intent).create().newIntent(intent).get();
        assertEquals(app.getString(R.string.bluray_turnon), text(activity, R.id.bluray_switch_tip));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lottie_animation_view_turnon).getVisibility());
        // Nothing starts before the animation has ended.
        assertEquals(null, Shadows.shadowOf(app).peekNextStartedService());

        assertEquals(ScreenDimmerService.ACTION_START, animateThrough(activity));
        assertEquals(app.getString(R.string.bluray_turnon_success), text(activity, R.id.bluray_switch_tip));
        // One switch sends exactly one night-mode event.
        assertEquals(1, nightModes.size());
    }

    @Test
    public void turningOffShowsHowLongTheFilterWasOn() throws Exception {
        BlurayPreference.setBlueOpenStatus(app, true);
        // The start time is saved just now, so the duration shown afterwards is a few seconds.
        BlurayPreference.setLastStartTime(app);

        BluraySwitchActivity activity = Robolectric.buildActivity(BluraySwitchActivity.class).create().get();
        assertEquals(app.getString(R.string.bluray_turnoff), text(activity, R.id.bluray_switch_tip));

        assertEquals(ScreenDimmerService.ACTION_STOP, animateThrough(activity));
        assertEquals(app.getString(R.string.bluray_turnoff_success), text(activity, R.id.bluray_switch_tip));
        TextView time = activity.findViewById(R.id.bluray_switch__time_tip);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The duration is whole seconds followed by sec; the text is passed as the failure message
        // so a mismatch shows it.
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d+sec"));
    }
}
