package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads SDK, which no registry here serves: a request that carries nothing,
 * since there is no ad server to send it to.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
