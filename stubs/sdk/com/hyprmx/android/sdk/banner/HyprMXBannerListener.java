// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): told on the main looper what happens to a
// HyprMXBannerView. Added for the HyprMX banner adapter.
package com.hyprmx.android.sdk.banner;

public interface HyprMXBannerListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdImpression();

    void onAdClicked();
}
