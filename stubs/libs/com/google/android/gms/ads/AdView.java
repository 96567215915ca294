// Stand-in for Google Mobile Ads 19.x AdView (play-services-ads): a banner container that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /** Kotlin's `adView.adUnitId = …` is a property, which needs this getter beside the setter. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** No ad network answers, so nothing is ever shown and the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
