/*
 * Checks the blue-light filter's timer under Robolectric. The two time pickers in the settings
 * view write the on and off times into BlurayPreference, and the timer switch starts the filter
 * service only while the local time of day falls inside that window, which may run past midnight.
 * The open-time text is formatted from the stored start time. LocalClock fakes the time of day by
 * moving the default time zone, so tearDown must put it back after every test. The window helper
 * writes the preferences before the view is built.
 */
package com.renrafen.blurayfilterlib;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.renrafen.blurayfilterlib.view.BluRaySettingView;
import com.renrafen.blurayfilterlib.view.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mobi.rennovik.ezweather.LocalClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Restores the time zone saved by the first LocalClock.at call; without this a faked hour
        // would leak into later tests.
        LocalClock.reset();
    }

    private BluRaySettingView settings() {
        // The view is attached to the content frame of a started activity so that its dialogs get
        // an activity context, which a dialog needs in order to show.
        Activity activity = Robolectric.buildActivity(BluRayGuideActivity.class).setup().get();
        BluRaySettingView view = new BluRaySettingView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    /**
     * Writes the window straight into the preferences, bypassing the pickers: the filter goes on
     * at onHour:onMinute and off at offHour:offMinute.
     */
    private static void window(int onHour, int onMinute, int offHour, int offMinute) {
        BlurayPreference.setTimerOnHour(RuntimeEnvironment.getApplication(), onHour);
        BlurayPreference.setTimerOnMinute(RuntimeEnvironment.getApplication(), onMinute);
        BlurayPreference.setTimerOffHour(RuntimeEnvironment.getApplication(), offHour);
        BlurayPreference.setTimerOffMinute(RuntimeEnvironment.getApplication(), offMinute);
    }

    @Test
    public void thePickersStoreTheWindowAndSwitchTheTimerOn() {
        BluRaySettingView view = settings();

        // The click opens a TimePickerDialog, taken here as the latest dialog shown.
        view.findViewById(R.id.timer_on_bg_layout).performClick();
        TimePickerDialog on = (TimePickerDialog) ShadowDialog.getLatestDialog();
        on.updateTime(21, 30);
        on.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the confirm posted before the off-picker is opened.
        ShadowLooper.idleMainLooper();
        view.findViewById(R.id.timer_off_bg_layout).performClick();
        TimePickerDialog off = (TimePickerDialog) ShadowDialog.getLatestDialog();
        off.updateTime(6, 15);
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(21, BlurayPreference.getTimerOnHour(app));
        assertEquals(30, BlurayPreference.getTimerOnMinute(app));
        assertEquals(6, BlurayPreference.getTimerOffHour(app));
        assertEquals(15, BlurayPreference.getTimerOffMinute(app));
        // Setting both ends also switches the timer on, both in the preference and on the switch
        // in the view.
        assertTrue(BlurayPreference.getTimerOpenStatus(app));
        assertTrue(((CompoundButton) view.findViewById(R.id.blue_timer_status)).isChecked());
    }

    @Test
    public void theTimerSwitchTurnsTheFilterOnInsideItsWindowOnly() {
        // Window from 22:00 to 07:00, so 12:00 is outside it and 23:10 inside.
        window(22, 0, 7, 0);
        BluRaySettingView view = settings();
        CompoundButton timer = view.findViewById(R.id.blue_timer_status);
        LocalClock.at(12, 0);
        timer.setChecked(true);
        assertNull(Shadows.shadowOf(app).getNextStartedService());
        assertFalse(BlurayPreference.getBlueOpenStatus(app));
        // Turned off again so that the next setChecked(true) is a real change, because a
        // CompoundButton only calls its listener when the checked state changes.
        timer.setChecked(false);
        assertFalse(BlurayPreference.getTimerOpenStatus(app));

        LocalClock.at(23, 10);
        timer.setChecked(true);

        assertTrue(BlurayPreference.getTimerOpenStatus(app));
        assertTrue(BlurayPreference.getBlueOpenStatus(app));
        // getNextStartedService takes one entry off the queue, and the earlier assertNull showed
        // the queue was empty at noon, so this is the start made at 23:10.
        assertEquals("start_service", Shadows.shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void theWindowRunsAcrossMidnight() {
        window(22, 0, 7, 0);
        // 22:00 is inside and 07:00 outside, so the start is inclusive and the end exclusive;
        // 00:00 and 06:59 cover the part after midnight.
        int[][] inside = {{22, 0}, {23, 10}, {0, 0}, {6, 59}};
        int[][] outside = {{21, 59}, {7, 0}, {7, 30}, {12, 0}};
        for (int[] t : inside) {
            LocalClock.at(t[0], t[1]);
            // The time is the assert message, so a failure names the hour and minute.
            assertTrue(t[0] + ":" + t[1], TimeUtils.isInBluRayTime(app));
        }
        for (int[] t : outside) {
            LocalClock.at(t[0], t[1]);
            assertFalse(t[0] + ":" + t[1], TimeUtils.isInBluRayTime(app));
        }
    }

    @Test
    public void theOpenTimeReadsInSecondsMinutesAndHours() {
        BlurayPreference.setLastStartTime(app);
        // Right after setLastStartTime less than a minute has passed, so only a seconds count is
        // expected.
        assertTrue(TimeUtils.getBlurayOpenTime(app).matches("\\d+sec"));
        // Writes the "last_start_time" key of the "bluray_filter" file to fake a start 125000 ms
        // ago, which is 2 min 5 s; the seconds are dropped, giving "2min".
        app.getSharedPreferences("bluray_filter", 0).edit()
                .putLong("last_start_time", System.currentTimeMillis() - 125000).commit();
        assertEquals("2min", TimeUtils.getBlurayOpenTime(app));
        // 3725000 ms is 62 min 5 s, or 1 h 2 min 5 s, shown as "1h 2min".
        app.getSharedPreferences("bluray_filter", 0).edit()
                .putLong("last_start_time", System.currentTimeMillis() - 3725000).commit();
        assertEquals("1h 2min", TimeUtils.getBlurayOpenTime(app));
    }
}
