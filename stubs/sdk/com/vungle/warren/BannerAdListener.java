// Stand-in for the Vungle SDK (com.vungle.warren): told on the main looper what happens to a
// BannerAd. Added for the Vungle banner adapter.
package com.vungle.warren;

public interface BannerAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdImpression();

    void onAdClicked();
}
