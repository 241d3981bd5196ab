// Stand-in for Google Mobile Ads' AdListener, because the ads SDK can't be had here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}
}
