/*
 * Stand-in for the Amber ad SDK (the maker's ad service, not rebuilt): every full-screen ad
 * request answers "no fill", posted to the main looper as the real SDK answers.
 */
package com.amberweather.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

public class AmberInterstitialManager {
    private final AmberInterstitialAdListener listener;

    public AmberInterstitialManager(Context context, String appId, String placementId, AmberInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("no fill");
            }
        });
    }
}
