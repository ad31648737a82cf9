// Stand-in for Google's ads SDK: no ad ever loads, so an interstitial is never ready to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The SDK throws IllegalStateException when no ad unit ID was set first; this stub accepts the
     * call in any state.
     */
    public void loadAd(AdRequest request) {
        // no ad is served
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // never loaded, nothing to show
    }
}
