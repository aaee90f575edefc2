package com.renrafen.blurayfilterlib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class BlurayUtils {

    /**
     * Whether this app may draw over other apps: always before Android M, then the user's grant.
     */
    public static boolean canDrawOverlayViews(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
