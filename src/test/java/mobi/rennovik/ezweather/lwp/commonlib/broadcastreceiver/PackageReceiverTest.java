/*
 * Checks how PackageReceiver reports newly added packages. Each test goes through added(), which
 * registers a fake installed package with meta-data from meta(). It then confirms the manifest
 * routes PACKAGE_ADDED to PackageReceiver and calls onReceive directly, and the recorded analytics
 * lists are compared afterwards. setUp resets Analytics, and tests reset it again after any setup
 * click, so only events caused by the install remain.
 */
package mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrafen.callerlib.player.CallerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import mobi.rennovik.ezweather.Analytics;
import mobi.rennovik.ezweather.Installed;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Analytics.reset();
    }

    /**
     * Installing first puts the package and its meta-data in place before onReceive runs. The
     * "package:<name>" data URI carries the name, and EXTRA_REPLACING tells an update from a first
     * install.
     */
    private void added(String packageName, Bundle metaData, boolean replacing) {
        Installed.install(packageName, metaData);
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        // The system hands PACKAGE_ADDED to the receiver that the manifest names for it.
        String receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        // Fails early if the manifest stops routing PACKAGE_ADDED here, which calling onReceive by
        // hand would otherwise hide.
        assertEquals(PackageReceiver.class.getName(), receiver);
        new PackageReceiver().onReceive(app, intent);
    }

    private static Bundle meta(String key, Object value) {
        Bundle bundle = new Bundle();
        // Only Boolean and String values are handled; any other type fails the cast to String.
        if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
        else bundle.putString(key, (String) value);
        return bundle;
    }

    @Test
    public void aLiveWallpaperOfTheFamilyAndALauncherSkinAreReported() {
        added("com.lwp.one", meta(PackageReceiver.LWP_METADATA_KEY, true), false);
        added("com.skin.one", meta(PackageReceiver.LAUNCHER_METADATA_KEY, "blue"), false);

        // The live wallpaper report has no parameters, while the launcher skin report carries
        // launcher_installed=false.
        assertEquals(Arrays.asList("Store_item_installed {}", "tablauncher_item_installed_a {launcher_installed=false}"),
                Analytics.umeng());
    }

    @Test
    public void theCallerAppIsReportedAndStarted() {
        // The caller app is reported here although its meta-data holds neither family key.
        added(CallerHelper.CALLER_PKG_NAME, meta("com.google.android.gms.version", "1"), false);

        assertEquals(Collections.singletonList("pro_promoCaller_callerInstall {}"), Analytics.umeng());
        assertEquals("com.renrafen.callerlive.preview", Shadows.shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theSavedClickIsSentAsItsDownloadEvent() {
        // The click is stored at position 4 with open count 9. The install later reports it as
        // position 5, and the last argument, lwp_download, becomes that report's event name.
        LwpStatistics.sendItemClickEvent(app, "com.lwp.two", 4, 9, "lwp_item_click", "lwp_download");
        Analytics.reset();

        added("com.lwp.two", meta(PackageReceiver.LWP_METADATA_KEY, true), false);

        HashMap<String, String> download = new HashMap<>();
        download.put("pkg_name", "com.lwp.two");
        download.put("position", "5");
        download.put("open_count", "9");
        download.put("pkg_name_and_position", "com.lwp.two_5");
        assertEquals(Arrays.asList("Store_item_installed {}", "lwp_download " + download), Analytics.umeng());
    }

    @Test
    public void anUpdateReportsNothing() {
        LwpStatistics.sendItemClickEvent(app, "com.lwp.three", 0, 1, "lwp_item_click", "lwp_download");
        Analytics.reset();
        // replacing=true marks an update, which sends nothing even though a click is stored.
        added("com.lwp.three", meta(PackageReceiver.LWP_METADATA_KEY, true), true);
        assertTrue(Analytics.umeng().isEmpty());
    }
}
