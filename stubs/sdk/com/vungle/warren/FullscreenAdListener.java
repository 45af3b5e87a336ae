// Stand-in for the Vungle SDK (com.vungle.warren): told on the main looper what happens to a
// FullscreenAd. Added for the Vungle fullscreen adapter.
package com.vungle.warren;

public interface FullscreenAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdDisplayed();

    void onAdImpression();

    void onAdRewarded();

    void onAdClosed();

    void onAdFailedToShow(String error);
}
