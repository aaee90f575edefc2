/*
 * Produces a device identifier and caches it in the widget_base_utils_lib preferences.
 * getAndroidDeviceID returns the cached value. If nothing is cached, it returns the placeholder
 * "First" and starts an AsyncTask; when the task finishes, the listener saves the derived ID. The
 * derived ID comes from the first source that yields a value: the advertising ID with its hyphens
 * removed and prefix A, else a SHA-1 of ANDROID_ID with prefix B, else a SHA-1 of build fields
 * with prefix C. The listener gets "D" when starting the task throws an Exception or an
 * ExceptionInInitializerError.
 */
package mobi.rennovik.ezweather.widget.mul_store.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidDeviceID {

    private static final String SP_NAME = "widget_base_utils_lib";
    private static final String DEVICE_ID = "device_id";

    public static String getAndroidDeviceID(final Context context) {

        String deviceID = getDeviceId(context);
        // Until a background task finishes and its save lands, every call returns "First" and
        // starts another task.
        if (deviceID == null) {
            deviceID = "First";

            getDeviceId(context, new onDeviceIdReadyListener() {

                @Override
                public void onReady(String device_id) {

                    setDeviceId(context, device_id);
                }
            });
        }
        return deviceID;
    }

    public static void getDeviceId(Context context, onDeviceIdReadyListener listener) {

        final Context mContext = context;
        final onDeviceIdReadyListener mListener = listener;

        try {
            // A thread that already has a looper, such as the main thread, keeps it.
            if (Looper.myLooper() == null) {
                // Looper.prepare throws if the thread already has a looper, which is why it is
                // called only when myLooper is null.
                Looper.prepare();
            }
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // This runs off the calling thread. AdvertisingIdClient.getAdvertisingIdInfo
                    // blocks and refuses to run on the main thread.
                    String device_id = getAndroidAdvertisingId(mContext);
                    if (device_id != null) {
                        // An advertising ID in the usual 36-character form, with four hyphens,
                        // becomes "A" followed by 32 characters.
                        device_id = "A" + device_id.replaceAll("-", "");
                    } else {
                        device_id = getAndroidId(mContext);
                        if (device_id != null) {
                            device_id = "B" + device_id;
                        } else {
                            // getCompoundId never returns null, so the C branch always produces a
                            // value.
                            device_id = getCompoundId();
                            device_id = "C" + device_id;
                        }
                    }
                    return device_id;
                }

                @Override
                protected void onPostExecute(String device_id) {

                    // The listener receives the prefixed ID. The listener created in
                    // getAndroidDeviceID is the one that stores it.
                    mListener.onReady(device_id);
                }
            };
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onReady("D");
        } catch (ExceptionInInitializerError error) {
            // ExceptionInInitializerError is an Error, not an Exception, so it needs its own
            // catch. It reports "D" just as the Exception case does.
            mListener.onReady("D");
        } catch (NoClassDefFoundError e2) {
            // On this path the error is only logged, and the listener is never called.
            e2.printStackTrace();
        }
    }

    private static String getAndroidAdvertisingId(Context mContext) {

        AdvertisingIdClient.Info adInfo;
        String advertId = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext
                    .getApplicationContext());
            advertId = adInfo.getId();
            // An empty ID is turned into null, so the caller moves on to ANDROID_ID.
            if (advertId == null || "".equals(advertId)) {
                advertId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return advertId;
    }

    private static String getAndroidId(Context context) {

        String androidId = null;
        try {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // android ID getString could return null
            if (androidId == null) {
                return null;
            } else {
                // This fixed value and the empty string are rejected with null, so the caller
                // falls back to the compound ID.
                if ("9774d56d682e549c".equals(androidId) || "".equals(androidId)) {
                    androidId = null;
                } else {
                    // The stored ID is the 40-character uppercase hex SHA-1 of ANDROID_ID, not the
                    // raw value.
                    androidId = getSha1Hash(androidId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private static String getCompoundId() {

        String result = "";
        try {
            // SDK_INT is joined as decimal text, and Build.ID appears twice in the string.
            result += Build.BRAND + Build.BOARD
                    + Build.DEVICE + Build.DISPLAY + Build.MANUFACTURER
                    + Build.HARDWARE + Build.MODEL + Build.ID + Build.PRODUCT
                    + Build.ID + Build.VERSION.INCREMENTAL
                    + Build.VERSION.RELEASE + Build.VERSION.SDK_INT;

            // The field string is hashed first. Serial and fingerprint are then appended to that
            // hash, and the whole string is hashed again on return. If an exception interrupts
            // this, whatever result holds at that point, possibly empty, is still hashed.
            result = getSha1Hash(result);

            result += Build.SERIAL + Build.FINGERPRINT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getSha1Hash(result);
    }

    private static String getSha1Hash(String toHash) {

        // If either caught exception occurs, the empty string is returned instead of null.
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two uppercase hex digits, so the 20-byte SHA-1 digest gives 40
                // characters. A negative byte such as -1 prints as FF, with no sign.
                sb.append(String.format("%02X", b));
            }
            hash = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static void setDeviceId(Context context, String deviceId) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        sp.edit().putString(DEVICE_ID, deviceId).apply();
    }

    public static String getDeviceId(Context context) {

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns null when no ID has been saved yet; getAndroidDeviceID uses that null to start a
        // background lookup.
        String deviceId = sp.getString(DEVICE_ID, null);
        return deviceId;
    }

    /**
     * Callback that receives the asynchronously derived ID, already carrying its A, B, C or D
     * prefix.
     */
    public interface onDeviceIdReadyListener {

        void onReady(String deviceId);
    }
}
