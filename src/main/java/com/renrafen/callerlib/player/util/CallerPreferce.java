/*
 * Stores the caller app's package name in the private "caller_lib" preferences. Until a name is
 * set, reads return CallerHelper.CALLER_PKG_NAME.
 */
package com.renrafen.callerlib.player.util;

import android.content.Context;

import com.renrafen.callerlib.player.CallerHelper;

/**
 * The package of the caller app that the promo offers.
 */
public class CallerPreferce {

    private static final String SP_NAME = "caller_lib";
    private static final String CALLER_PKG_NAME = "caller_pkg_name";

    public static void setCallerPkgName(Context context, String pkgName) {
        // apply writes to disk in the background, but the new value is visible to getCallerPkgName
        // at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(CALLER_PKG_NAME, pkgName).apply();
    }

    public static String getCallerPkgName(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(CALLER_PKG_NAME, CallerHelper.CALLER_PKG_NAME);
    }
}
