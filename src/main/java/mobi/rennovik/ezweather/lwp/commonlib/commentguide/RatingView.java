/*
 * A horizontal LinearLayout that builds five star ImageViews in its constructor, all unlit. Each
 * star's click listener captures its own score, from 1 to 5. A tap repaints every child, lighting
 * those whose index is below the score, and then reports the score to the listener if one is set.
 */
package mobi.rennovik.ezweather.lwp.commonlib.commentguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Five stars in a row; a tap lights the stars up to the one tapped and reports its score, 1 to 5.
 */
public class RatingView extends LinearLayout {

    public interface OnRatingListener {
        void onRating(int ratingScore);
    }

    private OnRatingListener onRatingListener;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 5; i++) {
            // A final copy of the score for the listener to capture. Tapping the third star gives
            // score 3, which lights children 0, 1 and 2 and turns off 3 and 4.
            final int score = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(android.R.drawable.btn_star_big_off);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts every child to ImageView, so the layout must hold only the stars built
                    // here.
                    for (int j = 0; j < getChildCount(); j++) {
                        ((ImageView) getChildAt(j)).setImageResource(j < score
                                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
                    }
                    // With no listener set, a tap only repaints. Tapping the same star again
                    // reports the same score again.
                    if (onRatingListener != null) {
                        onRatingListener.onRating(score);
                    }
                }
            });
            addView(star);
        }
    }

    /**
     * Passing null stops reporting.
     */
    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }
}
