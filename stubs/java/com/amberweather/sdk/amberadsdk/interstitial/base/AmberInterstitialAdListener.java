/*
 * Stand-in for the Amber ad SDK (the maker's ad service, not rebuilt): a full-screen ad
 * request's callbacks.
 */
package com.amberweather.sdk.amberadsdk.interstitial.base;

public interface AmberInterstitialAdListener {
    void onError(String error);

    void onAdLoaded(AmberInterstitialAd interstitialAd);

    void onAdClicked(AmberInterstitialAd interstitialAd);

    void onLoggingImpression(AmberInterstitialAd interstitialAd);

    void onAdRequest(AmberInterstitialAd interstitialAd);

    void onAdClose(AmberInterstitialAd interstitialAd);
}
