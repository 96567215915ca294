// Stand-in for Google Mobile Ads 19.x OnInitializationCompleteListener (play-services-ads).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
