// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the events of a banner view, each
// doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdOpened() {}

    public void onAdImpression() {}
}
