/*
 * Builds a one-button dialog whose text and action depend on whether the caller app's package is
 * installed. That package comes from CallerPreferce, either the stored value or the default. If
 * the app is installed, the button opens it through CallerHelper.startCaller; if not, it goes to
 * the download through ToolUtils. The install check runs once, in the constructor. A button press
 * also posts DismissEvent, which closes PreviewActivity. show also logs a page view named after
 * the variant shown.
 */
package com.renrafen.callerlib.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renrafen.amberutils.ToolUtils;
import com.renrafen.callerlib.R;
import com.renrafen.callerlib.player.util.CallerPreferce;

import org.greenrobot.eventbus.EventBus;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

/**
 * After the video is set: offers the caller app's store page when it is missing, or opens the app
 * when it is installed. Either choice closes the promo.
 */
public class TipDialog {

    private final AlertDialog dialog;
    private final Context context;
    /**
     * Fixed at construction. The message, the button label, the click action and the analytics
     * event all read this one value, so they stay consistent.
     */
    private final boolean callerInstalled;

    public TipDialog(final Context context) {
        this.context = context;
        final String callerPkgName = CallerPreferce.getCallerPkgName(context);
        callerInstalled = ToolUtils.isAppExist(context, callerPkgName);
        // There is no negative button. Cancelling the dialog by back or by an outside tap posts no
        // DismissEvent and leaves the promo open.
        dialog = new AlertDialog.Builder(context)
                .setMessage(callerInstalled ? R.string.caller_tip_open : R.string.caller_tip_download)
                .setPositiveButton(callerInstalled ? R.string.caller_open : R.string.caller_download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                if (callerInstalled) {
                                    CallerHelper.startCaller(context);
                                } else {
                                    ToolUtils.downloadAppByPackageName(context, callerPkgName, "caller_promo", null);
                                }
                                EventBus.getDefault().post(new DismissEvent());
                            }
                        })
                .create();
    }

    public void show() {
        dialog.show();
        LwpStatistics.sendEvent(context, callerInstalled ? "pro_promoCallerActivity_callerDialog_pv"
                : "pro_promoCallerActivity_gpDialog_pv");
    }
}
