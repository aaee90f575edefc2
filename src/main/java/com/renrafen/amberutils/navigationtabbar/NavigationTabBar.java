/*
 * Draws equal-width tabs from the models list in onDraw, each a tinted icon above a title, plus an
 * optional corner dot. A touch only asks the linked ViewPager for a page. The highlight changes
 * when the pager's page-change callback writes selectedIndex and redraws. With an empty list the
 * bar draws nothing and ignores touches, so setModels must run first.
 */
package com.renrafen.amberutils.navigationtabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's tab bar: one tab per model, its icon over its title, the selected tab in its model's
 * colour. A tap selects that page of the pager, and paging moves the selection.
 */
public class NavigationTabBar extends View {

    private static final int UNSELECTED_COLOR = Color.GRAY;
    /**
     * Filled by copying in setModels, so later changes to the caller's list do not reach the bar.
     */
    private final List<Model> models = new ArrayList<>();
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager viewPager;
    /**
     * Touches never write this directly; only setViewPager and the pager's onPageSelected callback
     * do.
     */
    private int selectedIndex;
    private boolean showAd;
    private boolean adType;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        titlePaint.setTextSize(12 * density);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                invalidate();
            }
        });
        // Set here as well as on the pager, so the right tab is highlighted before the pager
        // reports any page change.
        selectedIndex = index;
        viewPager.setCurrentItem(index);
        invalidate();
    }

    /**
     * Shows a mark on the bar; setAdType picks its kind.
     */
    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
        invalidate();
    }

    public void setAdType(boolean adType) {
        this.adType = adType;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && viewPager != null && !models.isEmpty()) {
            // Example: width 300 with 3 models gives 100 px tabs, so a lift at x=250 picks index
            // 2. The clamp keeps a finger dragged off the view within 0..2.
            int index = (int) (event.getX() / (getWidth() / (float) models.size()));
            viewPager.setCurrentItem(Math.max(0, Math.min(index, models.size() - 1)));
        }
        // Returning true claims the gesture from its DOWN event onward, without which the UP would
        // not arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (models.isEmpty()) {
            return;
        }
        float tabWidth = getWidth() / (float) models.size();
        int iconSize = (int) (24 * density);
        int top = (int) (6 * density);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            int color = i == selectedIndex ? model.color : UNSELECTED_COLOR;
            // Centers the icon in its tab. Example: tabWidth 100 and density 2 give a 48 px icon,
            // so tab 1's icon starts at 100 + 26 = 126.
            int left = (int) (tabWidth * i + (tabWidth - iconSize) / 2);
            model.icon.setBounds(left, top, left + iconSize, top + iconSize);
            model.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            model.icon.draw(canvas);
            titlePaint.setColor(color);
            // The baseline sits 14 dp below the icon's bottom; the CENTER alignment set in the
            // constructor centers the text on the tab's middle.
            canvas.drawText(model.title, tabWidth * i + tabWidth / 2, top + iconSize + 14 * density, titlePaint);
        }
        if (showAd) {
            // The dot sits 8 dp in from the top-right corner with a 4 dp radius.
            badgePaint.setColor(adType ? Color.RED : Color.YELLOW);
            canvas.drawCircle(getWidth() - 8 * density, 8 * density, 4 * density, badgePaint);
        }
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private final String title;

        private Model(Builder builder) {
            // mutate() gives this model its own drawable state, so the colour filter set in onDraw
            // does not tint other users of the same drawable.
            icon = builder.icon.mutate();
            color = builder.color;
            title = builder.title;
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title = "";

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
