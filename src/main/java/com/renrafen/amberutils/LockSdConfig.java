package com.renrafen.amberutils;

import android.content.Context;

import com.renrafen.blurayfilterlib.utils.BluraySdConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which live wallpaper the lock screen uses, kept in a file on external storage that the maker's
 * apps share, beside the blue-light filter's.
 */
public class LockSdConfig {

    private static final String LOCK_CONFIG_FILE_NAME = "lock_sd_config";
    private static final String LOCK_APPLY_LWP_PKG = "lock_apply_lwp_pkg";
    private static LockSdConfig lockSdConfig;
    private final BluraySdConfig files;

    private LockSdConfig(Context context) {
        files = BluraySdConfig.getInstance(context);
    }

    public static synchronized LockSdConfig getInstance(Context context) {
        if (lockSdConfig == null) {
            lockSdConfig = new LockSdConfig(context);
        }
        return lockSdConfig;
    }

    /**
     * The package, or "" when the lock screen uses none.
     */
    public String getLockApplyLwpPkg() {
        try {
            return new JSONObject(files.getStringFromFile(LOCK_CONFIG_FILE_NAME)).optString(LOCK_APPLY_LWP_PKG);
        } catch (JSONException e) {
            return "";
        }
    }

    public void applyLwpChanged(Context context, String pkgName) {
        try {
            files.writeFileToSD(LOCK_CONFIG_FILE_NAME, new JSONObject().put(LOCK_APPLY_LWP_PKG, pkgName).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
