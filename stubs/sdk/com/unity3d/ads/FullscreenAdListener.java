// Stand-in for the Unity Ads SDK (com.unity3d.ads): told on the main looper what happens to a
// FullscreenAd. Added for the Unity fullscreen adapter.
package com.unity3d.ads;

public interface FullscreenAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdDisplayed();

    void onAdImpression();

    void onAdRewarded();

    void onAdClosed();

    void onAdFailedToShow(String error);
}
