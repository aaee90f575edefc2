/*
 * Stand-in for the Amber ad SDK (the maker's ad service, not rebuilt): every native ad request
 * answers "no fill", posted to the main looper as the real SDK answers.
 */
package com.amberweather.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

public class AmberNativeManager {
    private final AmberNativeEventListener listener;

    public AmberNativeManager(Context context, String appId, String unitId, AmberViewBinder viewBinder,
                              AmberNativeEventListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdFailed("no fill");
            }
        });
    }
}
