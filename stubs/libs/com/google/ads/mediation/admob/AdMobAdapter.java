// Stand-in for Google Mobile Ads' AdMobAdapter (play-services-ads): only the key for AdMob's request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
