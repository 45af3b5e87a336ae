// Stand-in for the Chartboost SDK (com.chartboost.sdk): told on the main looper what happens to a
// BannerView. Added for the Chartboost banner adapter.
package com.chartboost.sdk;

public interface BannerListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdImpression();

    void onAdClicked();
}
