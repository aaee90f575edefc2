/*
 * Builds the query URLs for a widget store backend and runs HTTP requests for them, each on a new
 * background thread. Most URL builders join the same parameters: the app's own version code from
 * getVcode, the default locale from getLang, a starIndex offset as o, a width value from Utils and
 * a device ID from AndroidDeviceID. downloadData sends a GET and post sends a JSON list of package
 * names, and both hand the response body or a failure to a DownloadListener on the worker thread.
 * Two further methods return fixed JSON arrays of store entries that can stand in where server
 * data is expected. The class keeps no state apart from one constant.
 */
package mobi.rennovik.ezweather.widget.mul_store.data;

import android.content.Context;

import mobi.rennovik.ezweather.widget.mul_store.utils.AndroidDeviceID;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mobi.rennovik.ezweather.widget.mul_store.fragment.StoreBaseFragment;
import mobi.rennovik.ezweather.widget.mul_store.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; no instance state, so calls from several threads share nothing here except
 * what OkHttp and the listeners themselves hold.
 */
public class StoreDataRequest {
	/**
	 * Public constant with value 20 for callers of this class; the URL builders below take their
	 * offset as a plain starIndex argument instead.
	 */
	public static final int SINGLE_PAGE_NUMBER = 20;

	/**
	 * Fires a GET for url and returns at once; the result arrives later through downloadListener.
	 * Exactly one of onComplete or onError is called per request, barring exceptions other than
	 * IOException.
	 */
	public static void downloadData(final String url, final DownloadListener downloadListener) {
		// A fresh Thread per call, with no pool or cancel handle, so each call runs independently
		// and cannot be stopped by the caller once started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A new client per request, so no connection pool or settings are shared
					// between calls.
					OkHttpClient client = new OkHttpClient();
					// Only the connect phase is bounded at 15 seconds; reading the body uses the
					// client's own default read timeout.
					client.setConnectTimeout(15, TimeUnit.SECONDS);
					Request request = new Request.Builder().url(url).build();
					// execute() blocks this worker thread until headers arrive or an IOException
					// ends the call.
					Response response = client.newCall(request).execute();
					// The status code is not checked, so a non-2xx reply still reaches onComplete
					// with whatever body the server sent.
					String result = response.body().string();
					// Runs on the worker thread, not the Android main thread, so a listener that
					// touches views must post back to the UI thread itself.
					downloadListener.onComplete(result);
				} catch (IOException e) {
					e.printStackTrace();
					// onError carries no detail; the cause is only printed to the log just above.
					downloadListener.onError();
				}
			}
		}).start();
	}

	/**
	 * POSTs a JSON object listing package names taken from itemDataList and reports the reply
	 * through downloadListener, following the same thread and callback rules as downloadData.
	 */
	public static void post(final String url, final DownloadListener downloadListener, final ArrayList<ItemData> itemDataList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unlike downloadData, no connect timeout is set on this client, so the library
				// default applies.
				OkHttpClient client = new OkHttpClient();
				JSONArray pkgNameList = new JSONArray();
				JSONObject value = new JSONObject();
				// The list is read here on the worker thread, after post has returned; callers
				// should not modify it meanwhile, as an ArrayList changed during this loop can
				// throw ConcurrentModificationException. A null list throws on this thread.
				for (ItemData itemData : itemDataList) {
					// Entries whose isDefault() is true are left out; the rest keep list order,
					// and duplicates are sent as many times as they appear.
					if (!itemData.isDefault()) {
						// Example: items A (default), B, C give the array ["B","C"]; if every item
						// is default the array stays empty.
						pkgNameList.put(itemData.getPackageName());
					}
				}

				try {
					// Produces a body such as {"packages":["B","C"]}, or {"packages":[]} when
					// nothing was collected.
					value.put("packages", pkgNameList);
				} catch (JSONException e) {
					// With a fixed non-null key and a JSONArray value this put has nothing to
					// reject; were it to fail, value would stay {} and that would still be sent.
					e.printStackTrace();
				}
				// The media type is parsed on every call from this literal and labels the body as
				// JSON.
				MediaType MEDIA_TYPE_JSON = MediaType.parse("Application/Json");
				// toString() serializes the whole object once; the body is fixed from here on, so
				// later changes to the item list do not affect it.
				RequestBody formBody = RequestBody.create(MEDIA_TYPE_JSON, value.toString());

				// Setting post(formBody) switches the request method from the builder's default
				// GET to POST.
				Request request = new Request.Builder()
						.url(url)
						.post(formBody)
						.build();
				try {
					// Same blocking call and same missing status check as in downloadData: any
					// body returned is passed on as success.
					Response response = client.newCall(request).execute();
					String result = response.body().string();
					// Called on the worker thread; UI updates belong on the main thread.
					downloadListener.onComplete(result);
				} catch (IOException e) {
					e.printStackTrace();
					// Only transport failures from execute or reading the body reach this branch.
					downloadListener.onError();
				}
			}
		}).start();
	}

	/**
	 * Returns the URL that sends only the width value and device ID, with no version, language or
	 * offset.
	 */
	public static String getMineUrl(Context c) {
		// Values are concatenated without URL encoding, so the width and ID must already be safe
		// for a query string.
		return "http://store.example/get_plugins_info.php?w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds a list URL filtered by id, sent as tid, starting at offset starIndex.
	 */
	public static String getSortUrl(int starIndex, int id, Context c) {
		


		// vcode is the app's version code as text, or an empty string if the lookup failed, giving
		// a bare "vcode=" in the query.
		String vcode = getVcode(c);
		// Example: starIndex 40, id 7, version code 214 and locale en_US yield a query with
		// vcode=214, lang=en_US, o=40 and tid=7, followed by w and UID.
		return "http://store.example/get_plugins_tag.php?type=20&vcode=" + vcode + "&lang=" + getLang()
				+ "&o=" + starIndex
				+ "&tid=" + id + "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds a list URL ordered by download count, starting at starIndex.
	 */
	public static String getDownloadUrl(int starIndex, Context c) {

		
		// Looked up on every call; nothing is cached, so each URL reflects the installed version
		// at build time.
		String vcode = getVcode(c);
		// Differs from getWidgetTopUrl only in the type value; the other parameters and their
		// order match.
		return "http://store.example/get_plugins_v2.php?type=20&vcode=" + vcode + "&order=downloads&lang=" + getLang()
				+ "&o=" + starIndex
				+ "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Same as getDownloadUrl except for the type parameter, so both lists page the same way
	 * through o.
	 */
	public static String getWidgetTopUrl(int starIndex, Context c) {
		
		String vcode = getVcode(c);
		// type here is 0 where getDownloadUrl uses 20; the values are passed through unchanged and
		// only the server gives them meaning.
		return "http://store.example/get_plugins_v2.php?type=0&vcode=" + vcode + "&order=downloads&lang=" + getLang()
				+ "&o=" + starIndex
				+ "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Targets a separate endpoint and passes id as a plain id parameter rather than tid.
	 */
	public static String getRecommendUrl(int starIndex, int id, Context c) {
		

		// Same version lookup as the other builders; a failure only leaves vcode empty and does
		// not stop the URL from being built.
		String vcode = getVcode(c);
		// Example: id 3 and starIndex 0 put id=3 before lang and o=0 after it.
		return "http://store.example/get_special.php?type=20&vcode=" + vcode + "&id=" + id + "&lang=" + getLang()
				+ "&o=" + starIndex
				+ "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds a list URL restricted with featured=1 and ordered by weight instead of downloads.
	 */
	public static String getFeatureUrl(int starIndex, Context c) {
		
		String vcode = getVcode(c);
		// Apart from featured and order, the parameters match getThemUrl, so the two lists use the
		// same paging through o.
		return "http://store.example/get_plugins_v2.php?type=20&vcode=" + vcode + "&featured=1&order=weight&lang=" + getLang()
				+ "&o=" + starIndex
				+ "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds the plain list URL for the same type as getDownloadUrl, with no order or filter
	 * parameter, so ordering is left to the server.
	 */
	public static String getThemUrl(int starIndex, Context c) {

		String vcode = getVcode(c);
		// Same parameter set and order as the other list builders, minus order; all on one line
		// but built the same way.
		return "http://store.example/get_plugins_v2.php?type=20&vcode=" + vcode + "&lang=" + getLang() + "&o=" + starIndex + "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds the home page URL; it carries no offset, so callers cannot page it the way the list
	 * builders do.
	 */
	public static String getHomeUrl(Context c) {

		String vcode = getVcode(c);
		// Includes version, language, width and device ID, matching the list builders except for
		// type and o.
		return "http://store.example/store_home.php?vcode=" + vcode + "&lang=" + getLang() + "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds the URL for a version query; it takes no version, language or width, only the device
	 * ID.
	 */
	public static String getVersionUrl(Context c) {
		// The literal includes a parameter with no value ahead of UID; it is sent exactly as
		// written.
		return "http://store.example/ezweather/get_version.php?type=0&zj" + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds a list URL with the same type value as getThemUrl, paged by starIndex.
	 */
	public static String getLockerUrl(int starIndex, Context c) {

		String vcode = getVcode(c);
		// The query text is fixed as written; only vcode, lang, o, w and UID vary between calls.
		return "http://store.example/get_plugins_v2.php?type=20&&vcode=" + vcode + "&lang=" + getLang()
				+ "&o=" + starIndex + "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds a list URL of type 22, paged by starIndex, with the same trailing parameters as
	 * getLockerUrl.
	 */
	public static String getLWPUrl(int starIndex, Context c) {

		// An empty vcode here still yields a well-formed query, with the parameter simply left
		// blank.
		String vcode = getVcode(c);
		return "http://store.example/get_plugins_v2.php?type=22&&vcode=" + vcode + "&lang=" + getLang()
				+ "&o=" + starIndex + "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds the type 30 list URL; getUrlByType returns it for every type other than the keyboard
	 * one.
	 */
	public static String getLauncherUrl(int starIndex, Context c) {

		String vcode = getVcode(c);
		// Unlike most builders, no w width parameter is sent, only version, language, offset and
		// device ID.
		return "http://store.example/get_plugins_v2.php?type=30&vcode=" + vcode + "&lang=" + getLang()
				+ "&o=" + starIndex + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Builds the type 52 list URL that getUrlByType picks for StoreBaseFragment.TYPE_KEYBOARD.
	 */
	public static String getKeyBoardUrl(int starIndex, Context c) {

		String vcode = getVcode(c);
		// Like getLauncherUrl it omits w; the two differ only in the type value.
		return "http://store.example/get_plugins_v2.php?type=52&vcode=" + vcode + "&lang=" + getLang()
				+ "&o=" + starIndex  + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Returns a fixed JSON array of six store entries, in the same field layout as the entries
	 * sent by getNewUserEditorWidget, for use without a network call.
	 */
	public static String getNewUserHotWidget() {
		// The whole literal is a compile-time constant, because every part is a string literal
		// joined by +, so the same String is returned on each call at no build cost. The leading
		// spaces before [ are whitespace that JSON parsers skip. Numeric fields such as downloads,
		// paid and rating_score are stored as strings, while is_ourproduct and raise_public_switch
		// are JSON booleans, so a parser must read each with the matching type.
		return "    [{\n" +
				"      \"id\": \"346\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.figures\",\n" +
				"      \"name\": \"IOS 6\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016082620504315799.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016082620504732643.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016082620505363190.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"0\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016082620510428948.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Try the IOS 6 style widget on your Android phone.\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"5000000\",\n" +
				"      \"rating_score\": \"4.12\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"http://files.example/images/2016082620520078098.webp\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/figures_8.0.2.1044_release_1044.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"30\",\n" +
				"        \"10\",\n" +
				"        \"20\",\n" +
				"        \"24\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },\n" +
				"{\n" +
				"      \"id\": \"602\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.dawn\",\n" +
				"      \"name\": \"Dawn\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2017011119193292677.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2017011119194089260.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2017011119194339293.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"1\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2017011119195419126.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Informative weather forecast widget. (4x2 only)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"500000\",\n" +
				"      \"rating_score\": \"4.50\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"http://files.example/images/2017011119202385507.webp\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/dawn_8.1.0.1040_release_1040.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"10\",\n" +
				"        \"24\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"570\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.alpha\",\n" +
				"      \"name\": \"Alpha\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016122718213452563.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016122718214428930.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016122718214820821.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"1\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016122718220343468.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Informative weather widget for you. (4x2 only)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"2000000\",\n" +
				"      \"rating_score\": \"4.40\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"http://files.example/images/2016122718251413220.webp\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/alpha_8.0.2.1045_release_1045.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"10\",\n" +
				"        \"24\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"368\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.ripple2\",\n" +
				"      \"name\": \"Wave\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016092315584932440.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016092315585442624.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016092315585742202.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"0\",\n" +
				"      \"featured\": \"0\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016092315590883455.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Informative free widget for you.\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"1300000\",\n" +
				"      \"rating_score\": \"4.15\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"http://files.example/images/2016092316024652839.webp\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/ripple2_8.0.2.1045_release_1045.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"10\",\n" +
				"        \"24\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"532\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.green\",\n" +
				"      \"name\": \"Sam Galaxy\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016121415574711147.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016121415575617769.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016121415593593632.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"0\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016121415593948093.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Inspired by Samsung Galaxy style. (4x2 only)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"800000\",\n" +
				"      \"rating_score\": \"4.40\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"http://files.example/images/2016121416002763490.webp\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/green_8.0.2.1045_release_1045.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"10\",\n" +
				"        \"23\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"398\",\n" +
				"      \"package_name\": \"com.widgetstudio.xh.hail\",\n" +
				"      \"name\": \"Hail\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016120223232042088.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016120223204822397.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016120223215370145.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"0\",\n" +
				"      \"featured\": \"0\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016120223220346640.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"The widget of realistic design is simple&classy . (4x2)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"1500000\",\n" +
				"      \"rating_score\": \"4.10\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"http://files.example/images/2016110114300744336.webp\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://files.example/com.widgetstudio.x.hail_1002.release.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"11\",\n" +
				"        \"23\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    }  ]";
	}

	/**
	 * Returns a second fixed JSON array of six entries with the same field names as
	 * getNewUserHotWidget; the package names differ from that list, so merging both gives twelve
	 * distinct entries.
	 */
	public static String getNewUserEditorWidget() {
		// Also a single constant string: editing it means keeping each entry's quotes escaped,
		// commas between entries and the closing ] intact, or parsing the result will fail.
		return "[{\n" +
				"      \"id\": \"716\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.zeus\",\n" +
				"      \"name\": \"Zeus\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2017013015425871479.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2017013015430837872.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2017013015440197872.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"1\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2017013015441166892.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Informative weather forecast widget. (4x2 only)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"50000\",\n" +
				"      \"rating_score\": \"4.50\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"http://files.example/images/2017013015444193925.webp\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/zeus_8.0.1.1042_release_1042.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"11\",\n" +
				"        \"24\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"520\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.gcolour\",\n" +
				"      \"name\": \"Weather\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016121416042619453.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016120818125774508.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016120818130155240.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"0\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016120818131599795.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Informative weather widget.\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"1200000\",\n" +
				"      \"rating_score\": \"4.20\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"http://files.example/images/2016120818135460786.webp\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/gcolour_8.0.0.1035.cw_release_1035.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"10\",\n" +
				"        \"24\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"616\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.neon\",\n" +
				"      \"name\": \"Neon\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2017011714184675829.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2017011714185342872.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2017011714190962834.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"1\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2017011714191587017.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Informative weather forecast widget. (4x2 only)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"5000\",\n" +
				"      \"rating_score\": \"4.50\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"http://files.example/images/2017011714194024046.webp\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/neon_8.0.1.1039_release_1039.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"12\",\n" +
				"        \"24\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"568\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.giant_ic\",\n" +
				"      \"name\": \"Gionee\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016122718144266476.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016122718184274747.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016122718185444593.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"1\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016122718190689496.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Inspired by Gionne style. (4x2 only)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"5000\",\n" +
				"      \"rating_score\": \"4.40\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"http://files.example/images/2016122718194829518.webp\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/giant_ic_8.0.2.1045_release_1045.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"10\",\n" +
				"        \"23\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"415\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.folder\",\n" +
				"      \"name\": \"HD Widgets\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2016111322530525222.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2016111322541782157.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2016111322554414906.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"0\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2016111322555880904.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"HD Widgets free, 100+widgets for customization.\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"1000\",\n" +
				"      \"rating_score\": \"4.40\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"http://files.example/images/2016111322565175170.webp\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/folder_7.2.9.d_release_1005.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"10\",\n" +
				"        \"23\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    },{\n" +
				"      \"id\": \"738\",\n" +
				"      \"package_name\": \"mobi.rennovik.ezweather.widget.sunnybeams\",\n" +
				"      \"name\": \"SunnyBeams\",\n" +
				"      \"support_language\": \"\",\n" +
				"      \"icon\": \"http://files.example/images/2017021320495537029.webp\",\n" +
				"      \"promotion_image\": \"http://files.example/images/2017021320503615322.webp\",\n" +
				"      \"promotion_image_url\": \"http://files.example/images/2017021320504037642.webp\",\n" +
				"      \"paid\": \"0.00\",\n" +
				"      \"is_new\": \"1\",\n" +
				"      \"featured\": \"1\",\n" +
				"      \"preview_image_urls\": [\n" +
				"        \"http://files.example/images/2017021320505550210.webp\"\n" +
				"      ],\n" +
				"      \"preview_gif_image_url\": \"\",\n" +
				"      \"description\": \"Informative weather forecast widget. (4x2 only)\",\n" +
				"      \"market_link\": \"\",\n" +
				"      \"version\": \"\",\n" +
				"      \"downloads\": \"50000\",\n" +
				"      \"rating_score\": \"4.50\",\n" +
				"      \"rating_count\": \"0\",\n" +
				"      \"min_api_level\": \"3\",\n" +
				"      \"max_api_level\": \"3\",\n" +
				"      \"restriction\": \"\",\n" +
				"      \"regex\": \"\",\n" +
				"      \"regex_index\": \"0\",\n" +
				"      \"product_id\": \"\",\n" +
				"      \"is_ourproduct\": true,\n" +
				"      \"promotion_link\": \"\",\n" +
				"      \"promotion_icon\": \"\",\n" +
				"      \"partner_url\": \"\",\n" +
				"      \"partner_icon\": \"\",\n" +
				"      \"transparent_preview_image_4_1\": \"\",\n" +
				"      \"transparent_preview_image_4_2_clock\": \"\",\n" +
				"      \"transparent_preview_image_4_2_forecast\": \"http://files.example/images/2017021320513314255.webp\",\n" +
				"      \"raise_public_switch\": false,\n" +
				"      \"raise_public_type\": \"0\",\n" +
				"      \"raise_public_current\": \"0\",\n" +
				"      \"raise_public_target1\": \"0\",\n" +
				"      \"raise_public_target2\": \"0\",\n" +
				"      \"min_app_version\": \"214\",\n" +
				"      \"wallpaper\": \"\",\n" +
				"      \"wallpaper_preview\": \"\",\n" +
				"      \"download_url\": \"http://downloads.example/sunnybeams_8.0.0.1037_release_1037.apk\",\n" +
				"      \"tags\": [\n" +
				"        \"11\",\n" +
				"        \"23\"\n" +
				"      ],\n" +
				"      \"medal_type\": \"0\",\n" +
				"      \"medal_image_url\": \"\"\n" +
				"    }]";
	}

	/**
	 * Builds a type 6 list URL ordered by downloads, paged by starIndex, in the same shape as
	 * getDownloadUrl.
	 */
	public static String getLWPDownloadUrl(int starIndex, Context c) {

		// Same version lookup as every other builder that sends vcode.
		String vcode = getVcode(c);
		// Only the type value separates this from getDownloadUrl and getWidgetTopUrl.
		return "http://store.example/get_plugins_v2.php?type=6&vcode=" + vcode + "&order=downloads&lang=" + getLang()
				+ "&o=" + starIndex
				+ "&w=" + Utils.getWidthDimen(c) + "&UID=" + AndroidDeviceID.getAndroidDeviceID(c);
	}

	/**
	 * Returns the default locale as language and country joined by an underscore, read fresh on
	 * each call so a locale change shows up in the next URL built.
	 */
	private static String getLang() {
		// Example: a US English default gives "en_US"; a locale with no country gives "en_", with
		// the separator still present.
		return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
	}

	/**
	 * Chooses between only two builders: TYPE_KEYBOARD maps to the keyboard list, and every other
	 * type value, whatever it is, maps to the launcher list.
	 */
	public static String getUrlByType(int type, int starIndex, Context context) {
		// Both branches pass starIndex and context through unchanged, so paging behaves the same
		// for either type.
		return type == StoreBaseFragment.TYPE_KEYBOARD ? getKeyBoardUrl(starIndex, context) : getLauncherUrl(starIndex, context);
	}

	/**
	 * Reads the version code of the app's own package and returns it as decimal text, e.g. "214",
	 * for the vcode parameter.
	 */
	private static String getVcode(Context c) {
		// Default returned when the lookup throws, so callers always get a non-null String.
		String vcode = "";

		// Flag 0 asks the package manager for the basic package record only, which holds
		// versionCode.
		try {
			// c.getPackageName() names the calling app itself, so the code read is that of the
			// installed build running this code.
			vcode = String.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Either the version code text or the empty default; the URL builders insert it as is.
		return vcode;
	}
}
