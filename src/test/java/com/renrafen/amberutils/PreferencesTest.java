/*
 * Robolectric tests of LockerPreferences and the static LwpPreference helpers, all backed by the
 * application's preferences. Each test writes through one API and reads the value back. Some reads
 * go through a fresh LockerPreferences, to show that the value was stored and doesn't live only in
 * one object.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private Context context;
    private LockerPreferences locker;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locker = new LockerPreferences(context);
    }

    @Test
    public void firstOpenHoldsUntilSaved() {
        assertTrue(locker.getFirstOpenAppStatus());
        locker.saveFirstOpenAppStatus();
        // A new instance still reads the saved flag, so the state is persisted and not kept in the
        // first object.
        assertFalse(new LockerPreferences(context).getFirstOpenAppStatus());
    }

    @Test
    public void theTwoActiveDayCodesCountSeparately() {
        locker.addActiveDayCode();
        // One update each, yet LwpPreference's counter reads 2 while locker's reads 1, so the two
        // day codes are kept apart.
        LwpPreference.updateDayCode(context);
        assertEquals(1, locker.getActiveDayCode());
        assertEquals(2, LwpPreference.getDayCode(context));
    }

    @Test
    public void aWidgetsChosenClockFormatWinsOverTheSystemsOnlyForThatWidget() {
        // The system is set to 12-hour. Widget 42 has its own 24-hour choice plus a flag saying it
        // was set, so its choice wins. Widget 7 has neither and follows the system, flipping once
        // the system becomes 24-hour.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        locker.set24FormatStat(context, true, 42);
        locker.setSetTimeStat(context, 42, true);

        assertTrue(locker.get24FormatStat(context, 42));
        assertFalse(locker.get24FormatStat(context, 7));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertTrue(locker.get24FormatStat(context, 7));
    }

    @Test
    public void storeCountsAddUp() {
        locker.saveLwpOpenCount();
        locker.saveLwpOpenCount();
        LwpPreference.saveLwpTabClickCount(context);
        locker.saveStoreOpenCount();
        LwpPreference.saveLauncherStoreShowCount(context);
        LwpPreference.saveKeyboardStoreShowCount(context);
        LwpPreference.saveKeyboardStoreShowCount(context);

        assertEquals(2, locker.readLwpOpenCount());
        // The lwp store show count adds opens and tab clicks: two opens plus one tab click give 3.
        assertEquals(3, LwpPreference.getLwpStoreShowCount(context));
        assertEquals(1, locker.getStoreOpenCount());
        assertEquals(1, LwpPreference.getLauncherStoreShowCount(context));
        // Launcher and keyboard show counts are counted apart: one launcher show and two keyboard
        // shows.
        assertEquals(2, LwpPreference.getKeboardStoreShowCount(context));
    }
}
