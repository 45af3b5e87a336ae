// Stand-in for the Unity Ads SDK (com.unity3d.ads): told on the main looper what happens to a
// BannerView. Added for the Unity banner adapter.
package com.unity3d.ads;

public interface BannerListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdImpression();

    void onAdClicked();
}
