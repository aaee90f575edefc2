/*
 * Decides whether to show PrivacyDialog and in which mode, then reports the outcome to an optional
 * listener. showGDPRDialog shows the consent dialog only when no privacy dialog has been shown yet
 * and the user is judged to be in the EEA. That judgement comes from the locale country on first
 * use and is cached in preferences afterwards. The two "Now" methods skip those checks. showDialog
 * builds and shows the dialog and calls onShow. On dismissal it records which dialogs were shown,
 * reads the refusal flag, stops or starts all events through StatisticalManager, and reports a
 * status code.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.StatisticalManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class PrivacyManager {
    /**
     * Each entry is two letters between commas, so a two-letter code found by contains can only
     * match a whole entry, for example "FR".
     */
    private static final String EEA_LIST = "AT,BE,BG,CY,HR,CZ,DK,EE,FI,FR,DE,GR,HU,IE,IT,LV,LT,LU,MT,NL,PL,PT,RO,SK,SI,ES,SE,CH,GB,IS,LI,NO";
    private static volatile PrivacyManager mInstance;

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface IDialogDismissedStatus {
        public static final int NOT_SHOWING_DIALOG = 1;
        public static final int USER_AGREES_GDPR = 3;
        public static final int USER_REFUSED_GDPR = 2;
        public static final int USER_SHOWED_PRIVACY_POLICY = 4;
    }

    /**
     * When the activity is finishing, onDismissed(NOT_SHOWING_DIALOG) is called without onShow.
     * Otherwise onShow follows show(), and onDismissed comes when the dialog closes.
     */
    public interface IPrivacyDialogListener {
        void onDismissed(int status);

        void onShow();
    }

    public static PrivacyManager getInstance() {
        if (mInstance == null) {
            synchronized (PrivacyManager.class) {
                if (mInstance == null) {
                    mInstance = new PrivacyManager();
                }
            }
        }
        return mInstance;
    }

    public void showGDPRDialog(Activity activity, IPrivacyDialogListener listener) {
        // The "shown" flag is set for both modes, so a privacy-policy dialog shown earlier also
        // suppresses the GDPR dialog here.
        if (StatisticalLibPreference.hasShowedPrivacyDialog(activity) || !isEEAUser(activity)) {
            if (listener != null) {
                listener.onDismissed(IDialogDismissedStatus.NOT_SHOWING_DIALOG);
            }
        } else {
            showGDPRDialogNow(activity, listener);
        }
    }

    public void showGDPRDialogNow(Activity activity, IPrivacyDialogListener listener) {
        // An empty array leaves the dialog without custom text.
        showDialog(activity, listener, true, new String[0]);
    }

    public void showPrivacyDialogNow(Activity activity, IPrivacyDialogListener listener, String... privacyText) {
        showDialog(activity, listener, false, privacyText);
    }

    public boolean isUserRefusedAuthorizeDataCollection(Context context) {
        return StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context);
    }

    // stored value: 0 = unknown, 1 = EEA user, 2 = not an EEA user
    public boolean isEEAUser(Context context) {
        // Once cached, the value ignores later locale changes; any stored value other than 0 or 1
        // reads as not EEA.
        int isEEAUser = StatisticalLibPreference.getIsEEAUser(context);
        if (isEEAUser == 0) {
            String country = Locale.getDefault().getCountry();
            // An empty country, or one outside the list, is cached as 2, so the locale is never
            // checked again.
            if (!country.isEmpty() && EEA_LIST.contains(country)) {
                StatisticalLibPreference.setIsEEAUser(context, 1);
                return true;
            }
            StatisticalLibPreference.setIsEEAUser(context, 2);
            return false;
        } else if (isEEAUser == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void showDialog(final Activity activity, final IPrivacyDialogListener listener, final boolean isGDPR, String... privacyText) {
        // A finishing activity cannot host the dialog, so the listener hears NOT_SHOWING_DIALOG
        // and nothing is shown.
        if (activity.isFinishing()) {
            if (listener != null) {
                listener.onDismissed(IDialogDismissedStatus.NOT_SHOWING_DIALOG);
            }
            return;
        }
        PrivacyDialog privacyDialog = new PrivacyDialog(activity, R.style.privacy_dialog_style, isGDPR, privacyText);
        // Only outside touches are blocked. A back press still dismisses without a button, so for
        // a first GDPR dialog the refusal set during construction stays and is reported as
        // USER_REFUSED_GDPR.
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        if (listener != null) {
            listener.onShow();
        }
        privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isGDPR) {
                    // Only the GDPR mode marks the GDPR dialog as answered. Both modes mark a
                    // privacy dialog as shown, which later makes showGDPRDialog skip.
                    StatisticalLibPreference.setHasShowedGDPRDialog(activity);
                }
                StatisticalLibPreference.setHasShowedPrivacyDialog(activity);
                // Refusal is read at dismiss time. It is set by the no action or by the first GDPR
                // dialog's construction, and cleared by the GDPR button. Privacy-policy mode always
                // reports USER_SHOWED_PRIVACY_POLICY, but still stops or starts events.
                if (StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(activity)) {
                    StatisticalManager.getInstance().stopAllEvent(activity);
                    if (listener != null) {
                        if (isGDPR) {
                            listener.onDismissed(IDialogDismissedStatus.USER_REFUSED_GDPR);
                        } else {
                            listener.onDismissed(IDialogDismissedStatus.USER_SHOWED_PRIVACY_POLICY);
                        }
                    }
                } else {
                    StatisticalManager.getInstance().startAllEvent(activity);
                    if (listener != null) {
                        if (isGDPR) {
                            listener.onDismissed(IDialogDismissedStatus.USER_AGREES_GDPR);
                        } else {
                            listener.onDismissed(IDialogDismissedStatus.USER_SHOWED_PRIVACY_POLICY);
                        }
                    }
                }
            }
        });
    }
}
