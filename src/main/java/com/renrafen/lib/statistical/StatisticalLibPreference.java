/*
 * Static getters and setters over the private "statistical_lib" SharedPreferences for four values.
 * These are whether the user refused data collection, whether the GDPR and privacy dialogs were
 * shown, and an EEA status code. The booleans default to false and the EEA code defaults to 0.
 * Every write goes through apply.
 */
package com.renrafen.lib.statistical;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's data-collection choice and the privacy dialogs already shown.
 */
public class StatisticalLibPreference {

    private static final String SP_NAME = "statistical_lib";
    private static final String USER_REFUSED_AUTHORIZE_DATA_COLLECTION = "user_refused_authorize_data_collection";
    private static final String HAS_SHOWED_GDPR_DIALOG = "has_showed_gdpr_dialog";
    private static final String HAS_SHOWED_PRIVACY_DIALOG = "has_showed_privacy_dialog";
    private static final String IS_EEA_USER = "is_eea_user";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isUserRefusedAuthorizeDataCollection(Context context) {
        return getPreferences(context).getBoolean(USER_REFUSED_AUTHORIZE_DATA_COLLECTION, false);
    }

    /**
     * StatisticalManager reads this only when it first builds its backend list. Changing it later
     * does not stop or start backends on its own; stopAllEvent and startAllEvent do that.
     */
    public static void setUserRefusedAuthorizeDataCollection(Context context, boolean refused) {
        getPreferences(context).edit().putBoolean(USER_REFUSED_AUTHORIZE_DATA_COLLECTION, refused).apply();
    }

    public static boolean hasShowedGDPRDialog(Context context) {
        return getPreferences(context).getBoolean(HAS_SHOWED_GDPR_DIALOG, false);
    }

    /**
     * A one-way flag: this class can set it to true but never clear it.
     */
    public static void setHasShowedGDPRDialog(Context context) {
        getPreferences(context).edit().putBoolean(HAS_SHOWED_GDPR_DIALOG, true).apply();
    }

    public static boolean hasShowedPrivacyDialog(Context context) {
        return getPreferences(context).getBoolean(HAS_SHOWED_PRIVACY_DIALOG, false);
    }

    /**
     * Also a one-way flag, like the GDPR one.
     */
    public static void setHasShowedPrivacyDialog(Context context) {
        getPreferences(context).edit().putBoolean(HAS_SHOWED_PRIVACY_DIALOG, true).apply();
    }

    /**
     * 0 = unknown, 1 = EEA user, 2 = not an EEA user.
     */
    public static int getIsEEAUser(Context context) {
        return getPreferences(context).getInt(IS_EEA_USER, 0);
    }

    /**
     * No range check: any int is stored as given, so the 0, 1 and 2 meanings depend on callers.
     */
    public static void setIsEEAUser(Context context, int isEEAUser) {
        getPreferences(context).edit().putInt(IS_EEA_USER, isEEAUser).apply();
    }
}
