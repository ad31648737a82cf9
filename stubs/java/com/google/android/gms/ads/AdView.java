// Stand-in for Google's ads SDK: no ad ever loads; the banner stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    String adUnitId;
    AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Checks nothing: the SDK throws IllegalStateException when the ad size or ad unit ID is not
     * set before loadAd, and this stub never does.
     */
    public void loadAd(AdRequest request) {
        // no ad is served: nothing is shown and the listener hears nothing
    }
}
