package com.renrafen.blurayfilterlib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user that another app already runs the blue-light filter.
 */
public class BlurayTipDialog {

    private final AlertDialog dialog;

    public BlurayTipDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.bluray_other_app_tip)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
