/*
 * A dialog with two modes fixed at construction: GDPR consent, with a title, a description, an
 * underlined "no" action and a yes button, or a privacy-policy notice, with optional custom text,
 * the no-action views hidden and an OK button. Its only output is the refusal flag it writes to
 * StatisticalLibPreference, which the dismiss listener in PrivacyManager reads afterwards. init
 * must run after isGDPR and privacyText are assigned, because it reads both to choose texts and
 * click handlers.
 */
package com.renrafen.lib.statistical.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;

public class PrivacyDialog extends Dialog {
    private Context context;
    /**
     * Defaults to true, so the one- and three-argument constructors always build the GDPR mode.
     */
    private boolean isGDPR = true;
    private String privacyText;

    public PrivacyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PrivacyDialog(@NonNull Context context, int themeResId, boolean isGDPR, String... privacyText) {
        super(context, themeResId);
        this.context = context;
        this.isGDPR = isGDPR;
        // Only the first vararg is kept; with no text, or a null array, privacyText stays null and
        // the built-in description is shown.
        if (privacyText != null && privacyText.length > 0) {
            this.privacyText = privacyText[0];
        }
        init();
    }

    protected PrivacyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.layout_privacy_dialog);
        final TextView actionNo = findViewById(R.id.privacy_dialog_action_no);
        TextView title = findViewById(R.id.privacy_dialog_title);
        TextView desc = findViewById(R.id.privacy_dialog_desc_tv);
        Button button = findViewById(R.id.bg_privacy_dialog_btn);
        if (this.isGDPR) {
            title.setText(R.string.gdpr_dialog_title);
            desc.setText(R.string.gdpr_dialog_desc);
            // setFlags replaces the paint's whole flag set with only the underline flag, rather
            // than adding it to the existing flags.
            actionNo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            actionNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "No" stores a refusal and then dismisses, so the dismiss listener sees
                    // collection as refused.
                    StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(PrivacyDialog.this.context, true);
                    PrivacyDialog.this.dismiss();
                }
            });
            button.setText(R.string.privacy_dialog_action_yes);
        } else {
            title.setText(R.string.privacy_policy_dialog_title);
            // An empty custom text counts as missing and falls back to the default string
            // resource.
            if (!TextUtils.isEmpty(this.privacyText)) {
                desc.setText(this.privacyText);
            } else {
                desc.setText(R.string.privacy_dialog_desc);
            }
            actionNo.setVisibility(View.GONE);
            // The explanation under the no-action is hidden along with it, since this mode offers
            // no choice.
            findViewById(R.id.privacy_dialog_action_no_desc).setVisibility(View.GONE);
            button.setText("OK");
        }
        // until the GDPR dialog has been answered once, collection counts as refused
        if (!StatisticalLibPreference.hasShowedGDPRDialog(this.context) && this.isGDPR) {
            StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(this.context, true);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the GDPR dialog's yes clears the refusal. OK on the privacy-policy dialog
                // leaves the user's earlier answer as it was.
                if (isGDPR) {
                    StatisticalLibPreference.setUserRefusedAuthorizeDataCollection(PrivacyDialog.this.context, false);
                }
                PrivacyDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Attributes are applied after super.show().
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Together these values make the window span the screen width, wrap its content in height
        // and sit centred.
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }
}
