/*
 * Second step of the rating prompt: a dialog built with the score picked in the rating dialog.
 * That score, held from construction, decides both the message set in onCreate and what the
 * confirm button does. Confirm marks commenting as done, then hands a high scorer to the store
 * helper or opens an email composer prefilled with device details for a low scorer. Each showing
 * and each button press is reported as an analytics event.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrafen.amberutils.LwpPreference;
import com.renrafen.amberutils.ToolUtils;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class CommentDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Score given by the caller; compared against 4 both when choosing the text and when handling
     * confirm.
     */
    private float rating;
    private LwpPreference lwpPreference;
    private TextView tvAB;

    public CommentDialog(Context context, float rating) {
        super(context);
        this.context = context;
        lwpPreference = new LwpPreference(context);
        this.rating = rating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating2);
        initView();
    }

    private void initView() {
        tvAB = findViewById(R.id.tvAB);

        findViewById(R.id.tv_later).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        // A score above 4 (for example 5) picks its text from the stored user status: "A" or "B"
        // each get their own string, and any other status leaves the layout's default text. A
        // score of 4 or less always shows the low-score text.
        if (rating > 4) {
            String userStatus = lwpPreference.getUserStatus();
            if (userStatus.equals("A")) {
                tvAB.setText(context.getResources().getText(R.string.five_A_text));
            } else if (userStatus.equals("B")) {
                tvAB.setText(context.getResources().getText(R.string.five_B_text));
            }
        } else {
            tvAB.setText(context.getResources().getText(R.string.low_five_text));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_later) {
            LwpStatistics.sendUmengAndFireBase(context, "rate2_later_click");
            dismiss();

        } else if (id == R.id.tv_ok) {
            // Saved before branching, so either path marks commenting as done, and CommentUtils
            // then stops offering the prompt.
            lwpPreference.saveCommentStatus(true);
            if (rating > 4) {
                // Passes this app's own package name, with "comment" as the source tag, to the
                // store helper.
                ToolUtils.downloadAppByPackageName(context, context.getPackageName(), "comment", null);
                LwpStatistics.sendUmengAndFireBase(context, "rate2_ok_click");
                dismiss();
            } else {
                try {

                    String toEmailName = "feedback@mail.example";

                    // Subject is the app name, a space, then the localized feedback label.
                    String emailSubject = ToolUtils.getApplicationName(context) + " " +
                            context.getResources().getString(R.string.locker_feedback);

                    // Body gets one line per field, each the localized label followed by its
                    // value: app name, version, SDK level, model and country.
                    StringBuilder sb = new StringBuilder();
                    setContent(R.string.feedback_app_name, ToolUtils.getApplicationName(context), sb);
                    setContent(R.string.feedback_app_version, ToolUtils.getVersionName(context), sb);
                    setContent(R.string.feedback_app_platform, ToolUtils.getSdkVersion(), sb);
                    setContent(R.string.feedback_app_model, ToolUtils.getSystemModel(), sb);
                    setContent(R.string.feedback_app_country, ToolUtils.getCountryName(), sb);
                    String emailBody = sb.toString();

                    final Intent emailIntent = new Intent(
                            Intent.ACTION_SEND);

                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{toEmailName});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            emailSubject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    // Marks the content as an email message so that email apps are the ones
                    // offered to handle the send.
                    emailIntent.setType("message/rfc822");

                    // If no app can take the send or any lookup above throws, the catch only logs
                    // the trace and the dialog stays open.
                    context.startActivity(emailIntent);
                    dismiss();

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    @Override
    public void show() {
        // The page-view event is sent after the dialog is on screen, once for every call to show.
        super.show();
        LwpStatistics.sendUmengAndFireBase(context, "rate2_pv");
    }

    public void setContent(int stringId, String content, StringBuilder sb) {
        // Label and value are joined with nothing between them, so any spacing must be part of the
        // label string.
        sb.append(context.getResources().getString(stringId) + content + "\n");
    }
}
