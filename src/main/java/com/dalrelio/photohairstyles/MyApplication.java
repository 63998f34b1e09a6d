package com.dalrelio.photohairstyles;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;

/**
 * Holds the app-wide ads settings that both screens read.
 */
public class MyApplication extends Application {

    public boolean getShowAds() {
        return true;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
