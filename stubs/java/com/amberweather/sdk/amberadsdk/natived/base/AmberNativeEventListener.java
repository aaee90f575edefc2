/*
 * Stand-in for the Amber ad SDK (the maker's ad service, not rebuilt): a native ad request's
 * callbacks.
 */
package com.amberweather.sdk.amberadsdk.natived.base;

public interface AmberNativeEventListener {
    void onNativeAdLoaded(AmberNativeAd nativeAd);

    void onNativeAdFailed(String errorCode);

    void onNativeAdClick(AmberNativeAd nativeAd);

    void onNativeAdImpression(AmberNativeAd nativeAd);

    void onNativeAdRequest(AmberNativeAd nativeAd);
}
