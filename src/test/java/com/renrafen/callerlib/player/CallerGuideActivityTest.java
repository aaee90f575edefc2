/*
 * Drives the caller promo screen under Robolectric. The screen plays a bundled video as a muted
 * loop that follows the activity lifecycle and offers a preview. On apply it copies the asset
 * video to external storage, saves that path and shows a tip dialog. The dialog sends the user to
 * the caller app's store page, or opens the caller app with the video path when that app is
 * installed. setUp deletes the copied video and config files, empties the remote-config defaults,
 * resets analytics and installs the MediaPlayers hook, so each test starts with no copy and an
 * empty player list. apply polls for the saved path, because the copy may finish after the click
 * returns.
 */
package com.renrafen.callerlib.player;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renrafen.callerlib.R;
import com.renrafen.callerlib.player.util.CallerPreferce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Collections;
import java.util.List;

import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.Installed;
import mobi.rennovik.ezweather.MediaPlayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CallerGuideActivityTest {
    /**
     * Asset name passed as the videoName extra; the copy is written under FileUtils.FILE_DIR with
     * the same name.
     */
    static final String VIDEO = "wallpaper.mp4";
    private Application app;
    /**
     * Filled by the MediaPlayers hook as players are created, so index 0 is the first player this
     * test made.
     */
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted so the copy into FileUtils.FILE_DIR can go
        // ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(FileUtils.FILE_DIR, VIDEO).delete();
        new File(FileUtils.FILE_DIR, "lwp_video_config").delete();
        // With empty defaults, no remote caller package name is set unless a test sets one.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        Analytics.reset();
        // A new list and listener each test, so the list holds only players made by this test.
        players = MediaPlayers.collect();
    }

    private ActivityController<CallerGuideActivity> promo() {
        Intent intent = new Intent().setClassName(app, CallerGuideActivity.class.getName()).putExtra("videoName", VIDEO);
        return Robolectric.buildActivity(CallerGuideActivity.class, intent).setup();
    }

    private ShadowMediaPlayer.State state() {
        ShadowLooper.idleMainLooper();
        // Reads the newest player, so a player made later in the test is the one checked.
        return Shadows.shadowOf(players.get(players.size() - 1)).getState();
    }

    private AlertDialog apply(CallerGuideActivity activity) throws InterruptedException {
        activity.findViewById(R.id.apply_caller_btn).performClick();
        // Waits up to 100 × 20 ms = 2 s for the saved path to become non-empty. When a path is
        // already saved the loop exits at once. On timeout it goes on and the asserts that follow
        // fail.
        for (int i = 0; i < 100 && FileUtils.getInstance(app).getLwpVideoPath().isEmpty(); i++) Thread.sleep(20);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theVideoPlaysMutedInALoopAndFollowsTheScreen() {
        ActivityController<CallerGuideActivity> controller = promo();
        // The hook makes any source a 1 s clip that is ready at once, so playback has already
        // started after setup.
        assertEquals(ShadowMediaPlayer.State.STARTED, state());
        assertTrue(players.get(0).isLooping());
        // A left volume of 0 means the video plays muted.
        assertEquals(0f, Shadows.shadowOf(players.get(0)).getLeftVolume(), 0f);

        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state());
        // Stopping and destroying the activity releases the player, which the shadow reports as
        // END.
        controller.stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, state());
    }

    @Test
    public void closeAndPreview() {
        CallerGuideActivity activity = promo().get();
        activity.findViewById(R.id.preview_caller_btn).performClick();
        Intent preview = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(VIDEO, preview.getStringExtra("videoName"));

        activity.findViewById(R.id.close_img).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyCopiesTheVideoOnceStoresItsPathAndOffersTheCallerApp() throws Exception {
        CallerGuideActivity activity = promo().get();
        AlertDialog tip = apply(activity);

        File copy = new File(FileUtils.FILE_DIR, VIDEO);
        assertEquals(FileUtils.FILE_DIR + VIDEO, FileUtils.getInstance(app).getLwpVideoPath());
        // The copy must have the same length as the asset.
        assertEquals(app.getAssets().openFd(VIDEO).getLength(), copy.length());
        assertEquals(app.getString(R.string.caller_tip_download), Shadows.shadowOf(tip).getMessage());
        assertTrue(Analytics.umeng().contains("pro_promoCallerActivity_gpDialog_pv {}"));

        // An old modification time marks this copy. If the second apply rewrote the file the time
        // would change, so keeping 1000 shows the existing copy is reused.
        copy.setLastModified(1000);
        apply(activity);
        assertEquals(1000, copy.lastModified());

        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(app).getNextStartedActivity();
        // The store link carries the caller package as its id query parameter, and confirming the
        // tip also finishes the promo.
        assertEquals(CallerHelper.CALLER_PKG_NAME, store.getData().getQueryParameter("id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyingAVideoAlreadyOnStorageMakesItTheSavedOne() throws Exception {
        CallerGuideActivity activity = promo().get();
        apply(activity);
        // Another path is saved in between; applying again while the file is already present must
        // put this video's path back.
        FileUtils.getInstance(app).saveLwpVideoPath(FileUtils.FILE_DIR + "other.mp4");
        apply(activity);
        assertEquals(FileUtils.FILE_DIR + VIDEO, FileUtils.getInstance(app).getLwpVideoPath());
    }

    @Test
    public void aCopyReadsPastWhatIsAvailableAndAFailedCopyLeavesNoFile() throws Exception {
        File copy = new File(FileUtils.FILE_DIR, VIDEO);
        copy.getParentFile().mkdirs();
        // The copy runs on a daemon thread so a loop that never ends cannot hang the run; join
        // waits at most 5 s, and isAlive then tells whether it finished.
        Thread copying = new Thread(() -> {
            try {
                // available() always answers 0 while 20000 bytes can be read, so a full 20000-byte
                // file shows the copy reads to end of stream rather than relying on available().
                FileUtils.getInstance(app).readInputStream(copy.getPath(), new ByteArrayInputStream(new byte[20000]) {
                    @Override
                    public synchronized int available() {
                        return 0;
                    }
                });
            } catch (IOException e) {
                // Thrown on the copying thread, this does not fail the test by itself; the main
                // thread sees the outcome through isAlive and the file length.
                throw new AssertionError(e);
            }
        });
        copying.setDaemon(true);
        copying.start();
        copying.join(5000);
        assertFalse(copying.isAlive());
        assertEquals(20000, copy.length());

        copy.delete();
        try {
            // The first 100 bytes read fine and the next read throws, so the copy fails midway;
            // readInputStream must rethrow and leave no partial file.
            FileUtils.getInstance(app).readInputStream(copy.getPath(), new SequenceInputStream(
                    new ByteArrayInputStream(new byte[100]), new InputStream() {
                        @Override
                        public int read() throws IOException {
                            throw new IOException("disk full");
                        }
                    }));
            fail();
        } catch (IOException expected) {
            assertFalse(copy.exists());
        }
    }

    @Test
    public void withTheCallerAppInstalledTheTipOpensIt() throws Exception {
        // Registers the caller package with the package manager, so the tip uses the open wording
        // and the open action.
        Installed.install(CallerHelper.CALLER_PKG_NAME, null);
        CallerGuideActivity activity = promo().get();
        AlertDialog tip = apply(activity);
        assertEquals(app.getString(R.string.caller_tip_open), Shadows.shadowOf(tip).getMessage());

        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent caller = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.renrafen.callerlive.preview", caller.getAction());
        assertEquals("video_path://" + FileUtils.FILE_DIR + VIDEO, caller.getDataString());
        assertTrue(Analytics.umeng().contains("pro_promoCallerActivity_callerDialog_pv {}"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRemoteCallerPackageReplacesTheStoredOneAndAnEmptyOneKeepsIt() {
        // The first launch stores the default caller package name.
        promo();
        assertEquals(CallerHelper.CALLER_PKG_NAME, CallerPreferce.getCallerPkgName(app));
        // A launch with a new remote name replaces the stored one, and the next launch with empty
        // defaults must keep that name.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("caller_pkg_name", "com.new.caller"));
        promo();
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        promo();
        assertEquals("com.new.caller", CallerPreferce.getCallerPkgName(app));
    }

    @Test
    public void aMissingCallerAppIsReported() {
        // With activity checking on, starting an activity that nothing resolves throws, so
        // startCaller fails and must log exactly one launch-failure event with its reason.
        Shadows.shadowOf(app).checkActivities(true);
        CallerHelper.startCaller(app);
        assertEquals(1, Analytics.umeng().size());
        assertTrue(Analytics.umeng().get(0).startsWith("pro_promoCaller_launchfailed {reason="));
    }
}
