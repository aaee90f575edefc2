/*
 * First step of the rating prompt: a dialog with a rating view and later and never buttons.
 * Picking a score closes it and opens CommentDialog with that score. Never marks commenting as
 * done, so CommentUtils stops offering the prompt. Later only closes the dialog, leaving
 * CommentUtils' 48-hour wait to decide the next showing.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renrafen.amberutils.LwpPreference;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

public class RatingDialog extends Dialog implements View.OnClickListener, RatingView.OnRatingListener {

    private Context context;
    private RatingView ratingBar;
    private LwpPreference lwpPreference;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        lwpPreference = new LwpPreference(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        initView();
    }

    private void initView() {
        ratingBar = findViewById(R.id.dialog_rating_rating_bar);
        // The view reports a score as soon as one is picked; there is no separate confirm button.
        ratingBar.setOnRatingListener(this);
        findViewById(R.id.tv_later).setOnClickListener(this);
        findViewById(R.id.tv_never).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_later) {
            LwpStatistics.sendUmengAndFireBase(context, "rate1_later_click");
            dismiss();
        } else if (id == R.id.tv_never) {
            LwpStatistics.sendUmengAndFireBase(context, "rate1_never_click");
            lwpPreference.saveCommentStatus(true);
            dismiss();
        }
    }

    @Override
    public void onRating(int ratingScore) {
        // Dismissed before the next dialog is built, so only one prompt is on screen at a time.
        // The int score widens to the float CommentDialog takes.
        dismiss();
        CommentDialog dialog = new CommentDialog(context, ratingScore);
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("rating", "" + ratingScore);
        LwpStatistics.sendEvent(context, "rating", map);
    }
}
