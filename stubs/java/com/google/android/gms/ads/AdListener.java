// Stand-in for Google's ads SDK: no ad ever loads, so onAdLoaded is never heard.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Abstract here, so every listener must implement it; in the Google Mobile Ads SDK onAdLoaded
     * is an empty default that a subclass may leave out.
     */
    public abstract void onAdLoaded();
}
