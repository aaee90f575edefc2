/*
 * Exercises the dialogs of the wallpaper store screen. The rating dialog can come from the drawer
 * or open by itself. A star pick leads to a comment dialog that sends high ratings to this app's
 * store page and low ones to a feedback mail. EEA locales get a privacy consent dialog, and back
 * presses show exit push dialogs. Before each test the store server is set up and analytics is
 * reset, and the default locale, which several tests change, is put back afterwards. Tests read
 * ShadowDialog's latest or shown dialogs, and reset it wherever an older dialog would otherwise be
 * returned.
 */
package mobi.rennovik.ezweather.lwp.commonlib.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.privacy.PrivacyDialog;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.renrafen.pushlib.ExitPushDialog;
import com.renrafen.pushlib.PushSQLiteOpenHelper;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import example.store.StoreServer;
import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwp.commonlib.commentguide.CommentDialog;
import mobi.rennovik.ezweather.lwp.commonlib.commentguide.RatingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreDialogsTest {
    /**
     * The default locale captured when the test is created, restored in tearDown.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StoreServer.useAsProxy();
        Analytics.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private LwpStoreActivity store() {
        return Robolectric.buildActivity(LwpStoreActivity.class).setup().get();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs whatever the click posted before the next assert.
        ShadowLooper.idleMainLooper();
    }

    private Dialog rateFromTheDrawer(int stars) {
        LwpStoreActivity store = store();
        ((DrawerLayout) store.findViewById(R.id.store_drawer)).openDrawer(GravityCompat.START, false);
        store.findViewById(R.id.drawer_rate).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        ((ViewGroup) rating.findViewById(R.id.dialog_rating_rating_bar)).getChildAt(stars - 1).performClick();
        assertTrue(Analytics.umeng().contains("pro_lwpActivity_drawer_click {}"));
        assertTrue(Analytics.umeng().contains("pro_drawer_rate_click {}"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStarsLeadToThisAppsStorePage() {
        Dialog comment = rateFromTheDrawer(5);
        assertTrue(comment instanceof CommentDialog);
        // Five stars show the five-star wording.
        assertEquals(app.getString(R.string.five_A_text), ((TextView) comment.findViewById(R.id.tvAB)).getText().toString());
        tap(comment, R.id.tv_ok);
        // OK opens a store link whose id query is this package, and the rated status is saved.
        assertEquals(app.getPackageName(), Shadows.shadowOf(app).getNextStartedActivity().getData().getQueryParameter("id"));
        assertTrue(new LwpPreference(app).getCommentStatus());
    }

    @Test
    public void twoStarsLeadToTheFeedbackMailWithTheAppsDetails() {
        Dialog comment = rateFromTheDrawer(2);
        tap(comment, R.id.tv_ok);
        Intent mail = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body starts with the app-name label and the app name, and it holds the version
        // label followed by 1.0.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                app.getString(R.string.feedback_app_name) + app.getString(mobi.rennovik.ezweather.lwplib.R.string.app_name) + "\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.feedback_app_version) + "1.0\n"));
    }

    @Test
    public void neverStopsThePromptAndLaterOnlyCloses() {
        LwpStoreActivity store = store();
        // A fresh store opens the rating dialog by itself.
        Dialog automatic = ShadowDialog.getLatestDialog();
        assertTrue(automatic instanceof RatingDialog);
        // Later only closes the dialog, while Never saves the rated status so the prompt stops.
        tap(automatic, R.id.tv_later);
        assertFalse(new LwpPreference(app).getCommentStatus());
        store.findViewById(R.id.drawer_rate).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.tv_never);
        assertTrue(new LwpPreference(app).getCommentStatus());
        assertTrue(Analytics.umeng().contains("rate1_later_click {}") && Analytics.umeng().contains("rate1_never_click {}"));
    }

    @Test
    public void theAutomaticPromptWaitsTwoDaysStopsWhenRatedAndSkipsListedRegions() {
        store();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // Cleared so that a second store that shows nothing gives null; the automatic prompt does
        // not appear twice in a row.
        ShadowDialog.reset();
        store();
        assertNull(ShadowDialog.getLatestDialog());

        LwpPreference preference = new LwpPreference(app);
        // 49 hours ago is past the two-day wait. The pt-BR locale is skipped, so there is still no
        // dialog, while the US locale shows it.
        preference.saveLastDialogShow(System.currentTimeMillis() - 49 * 3600 * 1000L);
        Locale.setDefault(new Locale("pt", "BR"));
        store();
        assertNull(ShadowDialog.getLatestDialog());
        Locale.setDefault(Locale.US);
        store();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);

        ShadowDialog.reset();
        preference.saveLastDialogShow(System.currentTimeMillis() - 49 * 3600 * 1000L);
        // Even past the wait, a saved rated status stops the prompt.
        preference.saveCommentStatus(true);
        store();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEeaUserIsAskedOnceRefusalStopsAnalyticsAndTheDrawerAsksAgain() {
        // Germany is in the EEA, so consent is asked when the store opens.
        Locale.setDefault(Locale.GERMANY);
        LwpStoreActivity store = store();
        // The consent dialog must be the first dialog shown.
        Dialog gdpr = ShadowDialog.getShownDialogs().get(0);
        assertTrue(gdpr instanceof PrivacyDialog);
        tap(gdpr, com.renrafen.lib.statistical.R.id.privacy_dialog_action_no);
        assertTrue(StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(app));
        // Reset so that only events sent after the refusal could appear.
        Analytics.reset();
        mobi.rennovik.ezweather.lwpanalytics.LwpStatistics.sendEvent(app, "after_refusal");
        assertTrue(Analytics.names().isEmpty());

        ShadowDialog.reset();
        store();
        // Once the user has answered, a new store does not ask again.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof PrivacyDialog);
        // Shown directly with a null callback, the background button leaves the refusal in place,
        // whereas the same button in the dialog opened from the drawer clears it.
        PrivacyManager.getInstance().showPrivacyDialogNow(store, null);
        tap(ShadowDialog.getLatestDialog(), com.renrafen.lib.statistical.R.id.bg_privacy_dialog_btn);
        assertTrue(StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(app));

        store.findViewById(R.id.drawer_privacy).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PrivacyDialog);
        tap(again, com.renrafen.lib.statistical.R.id.bg_privacy_dialog_btn);
        assertFalse(StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(app));
        mobi.rennovik.ezweather.lwpanalytics.LwpStatistics.sendEvent(app, "after_agreement");
        // After agreeing, events reach the log again.
        assertTrue(Analytics.umeng().contains("after_agreement {}"));
    }

    @Test
    public void outsideTheEeaNoConsentIsAsked() {
        store();
        // With the default test locale no consent dialog is among those shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof PrivacyDialog);
    }

    /**
     * Inserts an exit-push row straight into the push database. Its start is now and its end is
     * endOffsetMillis away, negative for a push that has already ended, both as local-time text in
     * the pattern shown. Its link names SplashActivity with from=push.
     */
    private void storePush(String mid, String title, long endOffsetMillis) {
        PushSQLiteOpenHelper helper = new PushSQLiteOpenHelper(app);
        ContentValues row = new ContentValues();
        String format = "yyyy-MM-dd HH:mm:ss";
        row.put(helper.getEXIT_PUSH_COLUMNS_MID(), mid);
        row.put(helper.getEXIT_PUSH_COLUMNS_TITLE(), title);
        row.put(helper.getEXIT_PUSH_COLUMNS_LINK(), "activity://" + SplashActivity.class.getName() + "?from=push");
        row.put(helper.getEXIT_PUSH_COLUMNS_TODO(), "Open");
        row.put(helper.getEXIT_PUSH_COLUMNS_START(), new SimpleDateFormat(format).format(new Date()));
        row.put(helper.getEXIT_PUSH_COLUMNS_END(), new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + endOffsetMillis)));
        helper.getWritableDatabase().insert(helper.getEXIT_PUSH_TABLE_NAME(), null, row);
        helper.close();
    }

    private Dialog back(LwpStoreActivity store) {
        // Reset first, so a back press that shows no dialog gives null rather than an older
        // dialog.
        ShadowDialog.reset();
        store.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backShowsTheNewestLivePushOnceThenCloses() {
        // Two pushes still live and one that ended an hour ago, inserted in the order of their mid
        // values.
        storePush("1", "older", 3600_000);
        storePush("2", "newer", 3600_000);
        storePush("3", "expired", -3600_000);
        LwpStoreActivity store = store();

        // The first back press shows "newer", the live push inserted last.
        Dialog push = back(store);
        assertTrue(push instanceof ExitPushDialog);
        assertEquals("newer", ((TextView) push.findViewById(com.renrafen.pushlib.R.id.tv_locker_push_title)).getText().toString());
        // The action button opens the linked activity with the from query as an extra, and closes
        // the dialog.
        tap(push, com.renrafen.pushlib.R.id.tv_locker_push_todo);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("from"));
        assertFalse(push.isShowing());

        // Each push is shown only once, so the next back press shows "older"; closing it keeps the
        // store open.
        Dialog older = back(store);
        assertEquals("older", ((TextView) older.findViewById(com.renrafen.pushlib.R.id.tv_locker_push_title)).getText().toString());
        tap(older, com.renrafen.pushlib.R.id.iv_locker_push_close);
        assertFalse(older.isShowing());
        assertFalse(store.isFinishing());

        // With no live push left unshown, back shows nothing and finishes the store; the push that
        // has already ended is never shown.
        assertNull(back(store));
        assertTrue(store.isFinishing());
    }
}
