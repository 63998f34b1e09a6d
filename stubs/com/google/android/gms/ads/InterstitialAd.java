package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's ads SDK interstitial: with no ad server an ad is never loaded, and
 * showing one that is not loaded is an error.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("The interstitial is not loaded");
    }
}
