// Stand-in for the BidMachine SDK (io.bidmachine): told on the main looper what happens to an
// interstitial ad.
package io.bidmachine.interstitial;

import io.bidmachine.utils.BMError;

public interface InterstitialListener {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdLoadFailed(InterstitialAd interstitialAd, BMError error);

    void onAdImpression(InterstitialAd interstitialAd);

    void onAdClicked(InterstitialAd interstitialAd);

    /** Never called by this stand-in, whose loaded ads do not expire. */
    void onAdExpired(InterstitialAd interstitialAd);

    void onAdShowFailed(InterstitialAd interstitialAd, BMError error);

    void onAdClosed(InterstitialAd interstitialAd, boolean finished);
}
