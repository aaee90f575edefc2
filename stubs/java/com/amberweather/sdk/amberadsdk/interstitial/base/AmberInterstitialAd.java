/*
 * Stand-in for the Amber ad SDK (the maker's ad service, not rebuilt): a loaded full-screen ad.
 * The stand-in never fills, so nothing implements it.
 */
package com.amberweather.sdk.amberadsdk.interstitial.base;

public interface AmberInterstitialAd {
    void showAd();
}
