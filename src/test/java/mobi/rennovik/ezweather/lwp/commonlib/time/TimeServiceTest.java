/*
 * Drives TimeService one simulated minute at a time and checks what it starts, records and
 * notifies. minute() fixes LocalClock, clears the started-service record and calls onHandleIntent
 * on the test thread; startedServices() then drains what that minute started. Filter state lives
 * in the bluray_filter preferences and in a config file that setUp deletes. Filter switches arrive
 * over EventBus into switches. tearDown must unregister and reset the clock, because both the
 * default bus and LocalClock outlive a single test.
 */
package mobi.rennovik.ezweather.lwp.commonlib.time;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.event.BluraySwitchChangedEvent;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;
import com.renrafen.pushlib.TimeTickerService;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.LocalClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {
    private Application app;
    private final List<Boolean> switches = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted so the config file under BluraySdConfig.FILE_DIR
        // can be reached. Deleting it leaves each test with no stored filter config.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new java.io.File(BluraySdConfig.FILE_DIR, "bluray_sd_config").delete();
        Analytics.reset();
        // Registering subscribes onSwitch, so every BluraySwitchChangedEvent posted during a test
        // lands in switches in posting order.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LocalClock.reset();
    }

    @Subscribe
    public void onSwitch(BluraySwitchChangedEvent event) {
        switches.add(event.isOpen);
    }

    private void minute(int hour, int minute) {
        LocalClock.at(hour, minute);
        Shadows.shadowOf(app).clearStartedServices();
        // Calling onHandleIntent on a built service runs one tick synchronously; no intent is
        // needed.
        Robolectric.buildService(TimeService.class).create().get().onHandleIntent(null);
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            // Each entry is the short class name plus a space and the action when there is one;
            // the loop empties the queue as it reads.
            started.add(intent.getComponent().getShortClassName() + (intent.getAction() == null ? "" : " " + intent.getAction()));
        }
        return started;
    }

    private Notification push() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(ScreenDimmerService.BLUE_PUSH_ID);
    }

    private void screenOnMinutesAgo(int minutes) {
        app.getSharedPreferences("bluray_filter", 0).edit()
                .putLong("last_screen_on_time", System.currentTimeMillis() - minutes * 60000L).commit();
    }

    @Test
    public void everyMinuteStartsTheTickerAndChecksTheActiveMilestones() {
        // A first open ten minutes ago puts this tick on the 10M milestone.
        new LockerPreferences(app).saveLockerFirstOpenTime(System.currentTimeMillis() - 10 * 60 * 1000L);
        minute(12, 30);
        // With no filter timer set, the ticker is the only service started.
        assertEquals(Arrays.asList(TimeTickerService.class.getName()), startedServices());
        assertEquals(Arrays.asList("active {active_time=10M}"), Analytics.umeng());
    }

    @Test
    public void theTimerTurnsTheFilterOnAndOffAtItsMinutes() {
        BlurayPreference.setTimerOpenStatus(app, true);
        BlurayPreference.setTimerOnHour(app, 21);
        BlurayPreference.setTimerOnMinute(app, 30);
        BlurayPreference.setTimerOffHour(app, 6);
        BlurayPreference.setTimerOffMinute(app, 15);

        minute(21, 29);
        // One minute before the on time, only the ticker starts.
        assertEquals(1, startedServices().size());
        minute(21, 30);
        // Index 1 is the service started after the ticker. The greedy regex strips everything up
        // to the last dot, leaving "ScreenDimmerService start_service".
        assertEquals("ScreenDimmerService start_service", startedServices().get(1).replaceAll(".*\\.", ""));
        assertTrue(BlurayPreference.getBlueOpenStatus(app));
        minute(6, 15);
        assertEquals("ScreenDimmerService stop_service", startedServices().get(1).replaceAll(".*\\.", ""));
        // The on switch and then the off switch were posted to the bus, in that order.
        assertEquals(Arrays.asList(true, false), switches);
    }

    @Test
    public void theNightPushComesAfterAnHourOfScreenOnceADay() {
        screenOnMinutesAgo(59);
        minute(20, 0);
        // 59 minutes of screen time is short of the hour, so no push is shown.
        assertNull(push());

        screenOnMinutesAgo(61);
        minute(20, 0);
        Notification push = push();
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
        // where a tap leads.
        Intent tap = Shadows.shadowOf(push.contentIntent).getSavedIntent();
        assertEquals("mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity", tap.getComponent().getClassName());
        assertEquals("push_setting", tap.getStringExtra("push_setting"));
        assertTrue(Analytics.umeng().contains("pro_bluray_eyecarePush_show {pushTime=night}"));

        Analytics.reset();
        minute(21, 0);
        // A later evening tick brings no second push once one was shown that day.
        assertTrue(!Analytics.umeng().toString().contains("eyecarePush"));
    }

    @Test
    public void theDawnPushNeedsHalfAnHourAndNeverComesOnceTheFilterWasUsed() {
        screenOnMinutesAgo(31);
        minute(2, 0);
        assertTrue(Analytics.umeng().contains("pro_bluray_eyecarePush_show {pushTime=midnight}"));

        Analytics.reset();
        BlurayPreference.setHaveOpenBlueray(app);
        // Removing the stored push time rules out the once-a-day limit, so the missing push below
        // comes from the filter having been used.
        app.getSharedPreferences("bluray_filter", 0).edit().remove("last_blue_push_time_one").commit();
        minute(20, 0);
        assertTrue(!Analytics.umeng().toString().contains("eyecarePush"));
    }
}
