/*
 * A ProgressBar built from layout attributes and forced into indeterminate mode, so it animates
 * without any progress value.
 */
package com.renrafen.amberutils.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The store's loading spinner.
 */
public class MKLoader extends ProgressBar {

    public MKLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
