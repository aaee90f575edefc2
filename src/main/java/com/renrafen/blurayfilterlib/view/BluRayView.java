package com.renrafen.blurayfilterlib.view;

import android.content.Context;
import android.view.View;

/**
 * One full-screen overlay of the filter; ScreenDimmerService tints it through its background.
 */
public class BluRayView extends View {

    public BluRayView(Context context) {
        super(context);
    }
}
