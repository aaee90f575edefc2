/*
 * Tests the store's data layer against the local StoreServer. StoreDataRequest builds URLs and
 * downloads them, DataParse turns the JSON into ItemData lists, and AndroidDeviceID supplies
 * device ids. fetch() turns the callback download into a blocking call by waiting on a latch, so
 * results are checked in order. Paged lists are checked by their offsets, installed packages by
 * the download flag, and malformed JSON by a null result.
 */
package mobi.rennovik.ezweather.widget.mul_store;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import example.store.StoreServer;
import mobi.rennovik.ezweather.Installed;
import mobi.rennovik.ezweather.widget.mul_store.data.DataParse;
import mobi.rennovik.ezweather.widget.mul_store.data.DownloadListener;
import mobi.rennovik.ezweather.widget.mul_store.data.ItemData;
import mobi.rennovik.ezweather.widget.mul_store.data.StoreDataRequest;
import mobi.rennovik.ezweather.widget.mul_store.utils.AndroidDeviceID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataParseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StoreServer.useAsProxy();
    }

    /**
     * The one-element array lets the listener pass the body back. onError counts down without
     * setting it, so a failed download returns null. The 10 s await fails the test if neither
     * callback arrives.
     */
    static String fetch(String url) throws InterruptedException {
        final String[] answer = {null};
        final CountDownLatch done = new CountDownLatch(1);
        StoreDataRequest.downloadData(url, new DownloadListener() {
            @Override
            public void onComplete(String result) {
                answer[0] = result;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    private ArrayList<ItemData> items(String url) throws InterruptedException {
        // Downloads and parses one page; a null body from fetch goes straight into DataParse.
        return new DataParse(fetch(url), DataParse.DATA_TYPE_PLUGIN).getWidgetItemList(context, 20, false);
    }

    @Test
    public void liveWallpapersComeTwentyAPageUntilTheListEnds() throws Exception {
        // Offsets step by 20: offset 0 gives a full 20, offset 20 gives the last 5 (25 in all),
        // and offset 40 gives an empty list rather than null.
        assertEquals(20, items(StoreDataRequest.getLWPUrl(0, context)).size());
        ArrayList<ItemData> last = items(StoreDataRequest.getLWPUrl(20, context));
        assertEquals(5, last.size());
        assertEquals("Tulip Field", last.get(4).getName());
        assertEquals(0, items(StoreDataRequest.getLWPUrl(40, context)).size());
    }

    @Test
    public void eachTabAsksForItsOwnType() throws Exception {
        // Types 1 and 2 return different first items, so the tab type must reach the server
        // through the URL.
        assertEquals("Midnight", items(StoreDataRequest.getUrlByType(1, 0, context)).get(0).getName());
        assertEquals("Classic", items(StoreDataRequest.getUrlByType(2, 0, context)).get(0).getName());
    }

    @Test
    public void theFeaturedListAsksByWeightInTheUsersLanguage() {
        // Only the URL is built here, nothing is fetched; lang is the language and country joined
        // by an underscore, e.g. en_US.
        android.net.Uri featured = android.net.Uri.parse(StoreDataRequest.getFeatureUrl(0, context));
        assertEquals("weight", featured.getQueryParameter("order"));
        assertEquals(java.util.Locale.getDefault().getLanguage() + "_" + java.util.Locale.getDefault().getCountry(),
                featured.getQueryParameter("lang"));
    }

    @Test
    public void theDeviceIdAskedForOnTheMainThreadIsLookedUp() throws Exception {
        // The first call on the main thread answers "First" at once; getDeviceId is then polled
        // with waitFor until a value has been filled in.
        assertEquals("First", AndroidDeviceID.getAndroidDeviceID(context));
        StoreScreenTest.waitFor(() -> AndroidDeviceID.getDeviceId(context) != null);
        assertTrue(AndroidDeviceID.getDeviceId(context).matches("[ABC].+"));
    }

    @Test
    public void anInstalledPackageIsMarkedDownloaded() throws Exception {
        // Only the item whose package is installed may report isDownload true; the item's name is
        // the failure message.
        Installed.install("mobi.rennovik.ezweather.lwp.galaxy", null);
        for (ItemData item : items(StoreDataRequest.getLWPUrl(0, context))) {
            assertEquals(item.getName(), "Galaxy".equals(item.getName()), item.isDownload());
        }
    }

    @Test
    public void badJsonGivesNull() {
        // Non-JSON and JSON without a themes array both give null, while an empty themes array
        // gives a non-null result.
        assertNull(new DataParse("<html>", DataParse.DATA_TYPE_PLUGIN).getWidgetItemList(context, 20, false));
        assertNull(new DataParse("{\"other\":1}", DataParse.DATA_TYPE_PLUGIN).getWidgetItemList(context, 20, false));
        assertFalse(new DataParse("{\"themes\":[]}", DataParse.DATA_TYPE_PLUGIN).getWidgetItemList(context, 20, false) == null);
    }
}
