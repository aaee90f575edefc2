/*
 * Stand-in for the Amber ad SDK (the maker's ad service, not rebuilt): a loaded native ad. The
 * stand-in never fills, so nothing implements it.
 */
package com.amberweather.sdk.amberadsdk.natived.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface AmberNativeAd {
    View createAdView(ViewGroup parent);

    void renderAdView(View adView);

    void prepare(View adView, List<View> clickableViews);
}
