/*
 * Tests the wallpaper heart service. On create it registers a receiver for the minute tick and
 * schedules a periodic job that starts the service again. It also restarts the dimmer service when
 * the filter is on, or when this app owns the filter and its notification is on. Each tick starts
 * TimeService, GA_daily is sent once a day, active hours are counted on the hour, and daily use is
 * reported at midnight. setUp clears LwpReceiverController's static receiver and the stored filter
 * owner, and LocalClock is reset after each test.
 */
package mobi.rennovik.ezweather.lwp.commonlib;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;

import com.renrafen.applivelib.AppLiveJobService;
import com.renrafen.blurayfilterlib.BlurayPreference;
import com.renrafen.blurayfilterlib.service.ScreenDimmerService;
import com.renrafen.blurayfilterlib.utils.BluraySdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.LocalClock;
import mobi.rennovik.ezweather.lwp.commonlib.time.TimeService;
import mobi.rennovik.ezweather.lwp.commonlib.utils.SharedPreUtil;
import mobi.rennovik.ezweather.lwplib.wallpaper.BaseWallpaperTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LwpHeartServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulled so each test's service starts without a receiver left over from an earlier test.
        ReflectionHelpers.setStaticField(LwpReceiverController.class, "receiver", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deletes the stored filter owner, so by default this app does not own the filter.
        new java.io.File(BluraySdConfig.FILE_DIR, "bluray_sd_config").delete();
        Analytics.reset();
    }

    @After
    public void tearDown() {
        LocalClock.reset();
    }

    private String nextService() {
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        // Gives the class of the next queued service start, or null when none is queued; each call
        // removes one entry from the queue.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void tick() {
        // Sent through the app so the registered receiver gets it, then idled so its onReceive
        // runs.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startRegistersTheTickSchedulesTheJobAndRestoresTheFilter() {
        BlurayPreference.setBlueOpenStatus(app, true);
        Robolectric.buildService(LwpHeartService.class).create();

        boolean ticks = false;
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            ticks |= wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(ticks);
        assertEquals(ScreenDimmerService.class.getName(), nextService());

        // The first pending job is taken as the one the service scheduled, and running its
        // onStartJob must start LwpHeartService again.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(AppLiveJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // Built by hand from the job's id and extras, with the other fields empty, which is just
        // enough for onStartJob.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        Robolectric.buildService(AppLiveJobService.class).create().get().onStartJob(params);
        assertEquals(LwpHeartService.class.getName(), nextService());
    }

    @Test
    public void theFilterComesBackWhenOnOrOwnedWithItsNotification() {
        Robolectric.buildService(LwpHeartService.class).create();
        // With the filter off and not owned, nothing is restarted.
        assertNull(nextService());

        // Owned by this package with the notification on, the dimmer restarts even though the
        // filter status was never set on.
        BluraySdConfig.getInstance(app).saveBlurayPkgName(app.getPackageName());
        BlurayPreference.setNotificationOpenStatus(app, true);
        Robolectric.buildService(LwpHeartService.class).create();
        assertEquals(ScreenDimmerService.class.getName(), nextService());
    }

    @Test
    public void eachTickStartsTheMinuteWorkAndGaDailyGoesOnceADay() {
        LocalClock.at(10, 30);
        Robolectric.buildService(LwpHeartService.class).create().startCommand(0, 1);
        tick();
        tick();

        // Two ticks give two TimeService starts and no third service, yet GA_daily is logged only
        // once.
        assertEquals(TimeService.class.getName(), nextService());
        assertEquals(TimeService.class.getName(), nextService());
        assertNull(nextService());
        assertEquals(Arrays.asList("GA_daily {}"), Analytics.umeng());
    }

    @Test
    public void theTopOfTheHourCountsTheActiveHours() {
        // LocalClock sets 05:00:01 and only seconds pass before the ticks, so both fall on the top
        // of an hour and raise the count to 1 and then 2.
        LocalClock.at(5, 0);
        // Marks GA_daily as sent today, so it is not among the logged events.
        LwpPreferenceOfToday();
        Robolectric.buildService(LwpHeartService.class).create();
        tick();
        tick();

        assertEquals(2, SharedPreUtil.getActiveHour(app));
        List<String> firebase = new ArrayList<>();
        // Each message is cut at the first '{', leaving the event name and the bundle prefix to
        // compare.
        for (String m : Analytics.firebase()) firebase.add(m.replaceAll("\\{.*", ""));
        assertEquals(Arrays.asList("Hour_active Bundle[", "Hour_active Bundle["), firebase);
        assertTrue(Analytics.firebase().get(1).contains("hour=2"));
        // isUsed joins the count with whether this wallpaper is set; for example, count 1 with
        // false gives "1false".
        assertEquals(Arrays.asList("Hour_active {isUsed=1false}", "Hour_active {isUsed=2false}"), Analytics.umeng());
        assertFalse(Analytics.names().contains("pro_daily_using"));
    }

    @Test
    public void midnightReportsDailyUseWhileThisWallpaperIsSet() throws Exception {
        // Makes this app's wallpaper the current one, so isUsed ends in true.
        BaseWallpaperTest.useThisWallpaper();
        // 00:00 is both midnight and the top of an hour, so one tick gives both the daily-use
        // event and an active-hour event.
        LocalClock.at(0, 0);
        LwpPreferenceOfToday();
        Robolectric.buildService(LwpHeartService.class).create();
        tick();

        assertTrue(Analytics.umeng().contains("pro_daily_using {}"));
        assertTrue(Analytics.umeng().contains("Hour_active {isUsed=1true}"));
    }

    /** GA_daily already went today. */
    private void LwpPreferenceOfToday() {
        // Stamps the last active-event send time with the current time.
        com.renrafen.amberutils.LwpPreference.updateLastSendActiveEventTime(app);
    }

    @Test
    public void screenOnIsRemembered() {
        Robolectric.buildService(LwpHeartService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // The stored screen-on time must fall within 5 s of now.
        assertTrue(System.currentTimeMillis() - BlurayPreference.getLastScreenOnTime(app) < 5000);
    }
}
