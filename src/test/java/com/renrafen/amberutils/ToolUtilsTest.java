/*
 * Robolectric tests of ToolUtils: the local-midnight day check, installed-package lookup, the
 * store download intent and meta-data reads. Packages are registered through the Installed test
 * helper, which takes optional meta-data for the package's application info.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

import static mobi.rennovik.ezweather.Installed.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void isNewDayTurnsAtLocalMidnight() {
        // Today's local midnight. One millisecond before it counts as a new day, midnight itself
        // does not, and time zero lies far in the past.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        assertTrue(ToolUtils.isNewDay(midnight.getTimeInMillis() - 1));
        assertFalse(ToolUtils.isNewDay(midnight.getTimeInMillis()));
        assertTrue(ToolUtils.isNewDay(0));
    }

    @Test
    public void isAppExistOnlyForInstalledPackages() {
        install("com.installed", null);
        assertTrue(ToolUtils.isAppExist(context, "com.installed"));
        assertFalse(ToolUtils.isAppExist(context, "com.absent"));
        // Empty and null package names give false rather than throwing.
        assertFalse(ToolUtils.isAppExist(context, ""));
        assertFalse(ToolUtils.isAppExist(context, null));
    }

    @Test
    public void downloadOpensTheStorePageWithTheReferrer() {
        ToolUtils.downloadAppByPackageName(context, "com.c", "lwp_store", "group1");

        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Worked example: package com.c, source lwp_store and content group1 give a market URI
        // with id=com.c and referrer utm_source=lwp_store&utm_content=group1.
        assertEquals("market", intent.getData().getScheme());
        assertEquals("com.c", intent.getData().getQueryParameter("id"));
        assertEquals("utm_source=lwp_store&utm_content=group1", intent.getData().getQueryParameter("referrer"));
        // NEW_TASK is needed because the activity is started from the application context and not
        // from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void metaDataLookups() {
        Bundle metaData = new Bundle();
        metaData.putString("ENGINE_SERVICE_NAME", "a.Engine");
        install("com.with.meta", metaData);
        install("com.without.meta", null);

        assertEquals("a.Engine", ToolUtils.getMetaDataByKey(context, "com.with.meta", "ENGINE_SERVICE_NAME"));
        // A missing key, a package without meta-data and an unknown package all give null.
        assertNull(ToolUtils.getMetaDataByKey(context, "com.with.meta", "OTHER"));
        assertNull(ToolUtils.getMetaDataApplicationInfo(context, "com.without.meta"));
        assertNull(ToolUtils.getMetaDataByKey(context, "com.absent", "ENGINE_SERVICE_NAME"));
    }
}
