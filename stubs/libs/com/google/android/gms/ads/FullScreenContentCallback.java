// Stand-in for Google Mobile Ads FullScreenContentCallback (play-services-ads), used with the app-open ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
