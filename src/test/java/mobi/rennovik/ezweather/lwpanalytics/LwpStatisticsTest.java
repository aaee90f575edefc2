/*
 * Checks how LwpStatistics and StatisticalUtils route events to the two recorded backends.
 * Analytics keeps what reached each backend: firebase() as name plus Bundle, umeng() as name plus
 * map, and names() as names across both. Each test starts from Analytics.reset() and compares
 * lists in call order, so reordering calls changes the expected lists.
 */
package mobi.rennovik.ezweather.lwpanalytics;

import android.content.Context;

import com.renrafen.amberutils.LockerPreferences;
import com.renrafen.amberutils.LwpPreference;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.renrafen.lib.statistical.umeng.UmengEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import mobi.rennovik.ezweather.Analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LwpStatisticsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Analytics.reset();
    }

    private static HashMap<String, String> params() {
        // A fresh map per call keeps one event's parameters out of the next.
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        return params;
    }

    @Test
    public void eachFormReachesTheBackendsItsMaskNames() {
        LwpStatistics.sendEvent(context, "all_params", params());
        // A type mask from a backend's getType() limits the event to that backend. So fb_only is
        // absent from the umeng list, and um_only below is absent from the firebase one.
        LwpStatistics.sendEvent(context, "fb_only", FirebaseEvent.getInstance(context).getType(), params());
        LwpStatistics.sendEvent(context, UmengEvent.getInstance().getType(), "um_only");
        LwpStatistics.sendEvent(context, "all_plain");
        // Neither the int value 3 nor the source string appears among the reported parameters;
        // only k=v does.
        LwpStatistics.sendEvent(context, "all_value", params(), 3);
        LwpStatistics.sendEvent(context, "all_source", params(), "source");
        // onUMEvent reaches only the umeng list.
        LwpStatistics.onUMEvent(context, "um_map", params());
        LwpStatistics.sendUmengAndFireBase(context, "both_label");
        LwpStatistics.sendUmengAndFireBase(context, "both_map", params());

        assertEquals(Arrays.asList("all_params Bundle[{k=v}]", "fb_only Bundle[{k=v}]", "all_plain Bundle[{}]",
                "all_value Bundle[{k=v}]", "all_source Bundle[{k=v}]", "both_label Bundle[{}]", "both_map Bundle[{k=v}]"),
                Analytics.firebase());
        assertEquals(Arrays.asList("all_params {k=v}", "um_only {}", "all_plain {}", "all_value {k=v}",
                "all_source {k=v}", "um_map {k=v}", "both_label {}", "both_map {k=v}"), Analytics.umeng());
    }

    @Test
    public void aStoredRefusalSilencesEveryBackendFromTheStart() {
        // A refusal stored before any send blocks every form of event from reaching either list.
        StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(context, true);

        LwpStatistics.sendEvent(context, "refused");
        LwpStatistics.onUMEvent(context, "refused_um", params());

        assertEquals(Collections.emptyList(), Analytics.names());
    }

    @Test
    public void stoppingAndStartingAllEventsFollowsTheUsersChoice() {
        StatisticalManager.getInstance().stopAllEvent(context);
        LwpStatistics.sendEvent(context, "stopped");
        StatisticalManager.getInstance().startAllEvent(context);
        LwpStatistics.sendEvent(context, "started");

        // The single started call yields two names, while the stopped call yields none.
        assertEquals(Arrays.asList("started", "started"), Analytics.names());
    }

    @Test
    public void itemClickGoesToUmengAndLeavesTheStringThatTheInstallReportReads() {
        // Position 0 is reported as 1, so pkg_name_and_position is com.a_1. Only the umeng list
        // receives the click.
        LwpStatistics.sendItemClickEvent(context, "com.a", 0, 3, "lwp_item_click", "home");

        HashMap<String, String> reported = new HashMap<>();
        reported.put("pkg_name", "com.a");
        reported.put("position", "1");
        reported.put("open_count", "3");
        reported.put("pkg_name_and_position", "com.a_1");
        assertEquals(Collections.singletonList("lwp_item_click " + reported), Analytics.umeng());
        assertTrue(Analytics.firebase().isEmpty());
        // The stored string joins key&value pairs with '#' and ends with eventName set to the last
        // argument. PackageReceiverTest relies on this to send the download event when the package
        // is installed.
        assertEquals("pkg_name&com.a#position&1#open_count&3#pkg_name_and_position&com.a_1#eventName&home",
                LwpPreference.getEventNameByInstallPkgName(context, "com.a"));
    }

    @Test
    public void activeEventReportsEachMilestoneOnceInsideItsWindow() {
        LockerPreferences preferences = new LockerPreferences(context);
        long now = System.currentTimeMillis();

        // 13 minutes is past the 10M window, so nothing is reported for this call.
        preferences.saveLockerFirstOpenTime(now - 13 * 60 * 1000L);   // past the 10M window
        StatisticalUtils.sendActiveEvent(context);
        preferences.saveLockerFirstOpenTime(now - 10 * 60 * 1000L);
        StatisticalUtils.sendActiveEvent(context);
        StatisticalUtils.sendActiveEvent(context);                      // 10M again: not repeated
        // 30L keeps the arithmetic in long, because 30 days is 2,592,000,000 ms, beyond int range.
        preferences.saveLockerFirstOpenTime(now - 30L * 24 * 60 * 60 * 1000);
        StatisticalUtils.sendActiveEvent(context);

        assertEquals(Arrays.asList("active {active_time=10M}", "active {active_time=30D}"), Analytics.umeng());
    }
}
