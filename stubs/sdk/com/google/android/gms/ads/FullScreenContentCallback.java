// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the events of a fullscreen ad being
// shown, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdShowedFullScreenContent() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdImpression() {}
}
