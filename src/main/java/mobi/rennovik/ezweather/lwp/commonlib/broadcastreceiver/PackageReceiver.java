/*
 * Reacts to fresh package installs, not updates, by sending analytics about which kind of app was
 * installed and by replaying a stored event keyed on the package name. Apps are classified by
 * manifest metadata: a true LWP flag marks a live wallpaper item, and a non-empty launcher skin
 * name marks a launcher skin. Otherwise the package is compared to the stored caller package, and
 * a match also starts the caller. The stored-event lookup runs for every fresh install, whether or
 * not metadata was found.
 */
package mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;
import com.renrafen.callerlib.player.CallerHelper;
import com.renrafen.callerlib.player.util.CallerPreferce;

import java.util.HashMap;
import java.util.Map;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class PackageReceiver extends BroadcastReceiver {
    public static final String LWP_METADATA_KEY = "IS_AMBER_LWP";
    public static final String LAUNCHER_METADATA_KEY = "LAUNCHER_SKIN";
    public static final String LAUNCHER_PKG_NAME = "com.renrafen.launcher";

    @Override
    public void onReceive(Context mContext, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // EXTRA_REPLACING is true when the add is part of an update; the false default treats a
        // missing extra as a fresh install.
        boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && intent.getData() != null) {

            // Package broadcasts carry a package: URI, so the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();

            if (!isUpdate) {
                ApplicationInfo applicationInfo = ToolUtils.getMetaDataApplicationInfo(mContext, packageName);

                if (applicationInfo != null) {
                    if (applicationInfo.metaData.getBoolean(LWP_METADATA_KEY)) {
                        LwpStatistics.sendEvent(mContext, "Store_item_installed");

                        HashMap<String, String> params = new HashMap<>();
                        params.put("pkgName", packageName);
                        LwpStatistics.saveAndShowTestLog(mContext, "test_lwp_item_installed", params);
                    } else {

                        String skinName = applicationInfo.metaData.getString(LAUNCHER_METADATA_KEY);

                        if (!TextUtils.isEmpty(skinName)) {
                            HashMap<String, String> mapForLauncher = new HashMap<String, String>();
                            // launcher_installed records whether the launcher app exists, as
                            // "true" or "false"; pkgName is put in after the analytics call, for
                            // the test log.
                            mapForLauncher.put("launcher_installed", "" + ToolUtils.isAppExist(mContext, LAUNCHER_PKG_NAME));
                            LwpStatistics.sendEvent(mContext, "tablauncher_item_installed_a", mapForLauncher);
                            mapForLauncher.put("pkgName", packageName);
                            LwpStatistics.saveAndShowTestLog(mContext, "test_launcher_item_installed", mapForLauncher);
                        } else  if (packageName.equals(CallerPreferce.getCallerPkgName(mContext)))  {
                            LwpStatistics.sendEvent(mContext, "pro_promoCaller_callerInstall");
                            CallerHelper.startCaller(mContext);
                        }

                    }
                }

                // Stored value has the form "key&value#key&value...", including an "eventName" entry
                String eventName = LwpPreference.getEventNameByInstallPkgName(mContext, packageName);

                if (!TextUtils.isEmpty(eventName)) {

                    // "eventName&x_install#from&store" yields event "x_install" with params
                    // {from=store}; the eventName entry is removed so only the remaining pairs
                    // become event parameters.
                    String[] params = eventName.split("#");
                    Map<String, String> map = new HashMap<>();
                    for (String param : params) {
                        String temp[] = param.split("&");
                        map.put(temp[0], temp[1]);
                    }

                    String event = map.get("eventName");
                    map.remove("eventName");

                    LwpStatistics.onUMEvent(mContext, event, map);

                }
            }
        }
    }
}
