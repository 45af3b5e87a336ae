// Stand-in for the Chartboost SDK (com.chartboost.sdk): told on the main looper what happens to a
// FullscreenAd. Added for the Chartboost fullscreen adapter.
package com.chartboost.sdk;

public interface FullscreenAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdDisplayed();

    void onAdImpression();

    void onAdRewarded();

    void onAdClosed();

    void onAdFailedToShow(String error);
}
