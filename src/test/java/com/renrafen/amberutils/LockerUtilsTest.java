/*
 * Robolectric tests of LockerUtils link handling, view lookup and the once-a-day check, plus
 * TextRenderUtil font loading. handleLink is driven with a blank link and with http, market and
 * activity links, and each test checks either the returned intent or what the call did to the
 * shared application.
 */
package com.renrafen.amberutils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockerUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        // Each test gets the Robolectric application, so broadcasts and preferences are read back
        // from the same context that the code under test writes to.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anEmptyLinkKeepsTheGivenIntent() {
        Intent given = new Intent("given");
        // assertSame rather than assertEquals: a blank link must hand back the very intent passed
        // in.
        assertSame(given, LockerUtils.handleLink(context, "1", "", given, null));
    }

    @Test
    public void anHttpLinkViewsThePageInThisApp() {
        Intent intent = LockerUtils.handleLink(context, "1", "http://a.example/x", null, null);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://a.example/x"), intent.getData());
        // The view intent is pinned to this app's package, so the page opens here and not in
        // whichever app a chooser would offer.
        assertEquals(context.getPackageName(), intent.getPackage());
    }

    @Test
    public void aMarketLinkAsksForTheDownloadAndClosesTheDialog() {
        final boolean[] closed = {false};
        Intent intent = LockerUtils.handleLink(context, "7", "market://details?id=com.b", null,
                new LockerUtils.HandleLinkListener() {
                    @Override
                    public void closeDialog() {
                        closed[0] = true;
                    }
                });

        // A market link starts nothing itself: it returns null, closes the dialog through the
        // listener and broadcasts a download request instead.
        assertNull(intent);
        assertTrue(closed[0]);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is taken, so any sent before this call doesn't affect the check.
        Intent download = sent.get(sent.size() - 1);
        assertEquals(LockerUtils.DOWNLOAD_APP, download.getAction());
        // The package comes from the link's id query parameter, and the id extra is the one passed
        // as the second argument.
        assertEquals("com.b", download.getStringExtra("pkname"));
        assertEquals("7", download.getStringExtra("id"));
    }

    @Test
    public void anActivityLinkOpensThatClassWithItsQueryAsExtras() {
        Intent intent = LockerUtils.handleLink(context, "1", "activity://a.b.Screen?tab=tool&x=1", null, null);
        assertEquals("a.b.Screen", intent.getComponent().getClassName());
        assertEquals(context.getPackageName(), intent.getComponent().getPackageName());
        assertEquals("tool", intent.getStringExtra("tab"));
        assertEquals("1", intent.getStringExtra("x"));
        // The flags are compared as a whole, so any further flag set on the intent would fail this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void findersGiveNullForAMissingIdOrView() {
        FrameLayout parent = new FrameLayout(context);
        View child = new View(context);
        child.setId(5);
        parent.addView(child);

        assertSame(child, LockerUtils.findView(5, parent));
        assertNull(LockerUtils.findView(6, parent));
        // A null parent gives null rather than throwing.
        assertNull(LockerUtils.findTextView(5, null));
    }

    @Test
    public void isNewDayOncePerDay() {
        // The first call returns true and records the day, and the second returns false; saving a
        // day limit one millisecond in the past makes the next call true again.
        assertTrue(LockerUtils.isNewDay(context));
        assertFalse(LockerUtils.isNewDay(context));
        LockScreenPreference.saveTodayMaxMills(context, System.currentTimeMillis() - 1);
        assertTrue(LockerUtils.isNewDay(context));
    }

    @Test
    public void aMissingFontFallsBackToTheDefault() {
        // A font path that is absent from the assets falls back to Typeface.DEFAULT, while
        // fonts/test.ttf from the test assets loads as a typeface of its own.
        assertSame(Typeface.DEFAULT, TextRenderUtil.getTypeface(context, "fonts/missing.ttf"));
        assertNotSame(Typeface.DEFAULT, TextRenderUtil.getTypeface(context, "fonts/test.ttf"));
    }
}
