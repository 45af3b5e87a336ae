// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): told on the main looper what happens to a
// Placement. Added for the HyprMX fullscreen adapter.
package com.hyprmx.android.sdk.placement;

public interface PlacementListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdDisplayed();

    void onAdImpression();

    void onAdRewarded();

    void onAdClosed();

    void onAdFailedToShow(String error);
}
