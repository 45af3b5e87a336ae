// Stand-in for the BidMachine SDK (io.bidmachine): told on the main looper what happens to a
// rewarded ad.
package io.bidmachine.rewarded;

import io.bidmachine.utils.BMError;

public interface RewardedListener {
    void onAdLoaded(RewardedAd rewardedAd);

    void onAdLoadFailed(RewardedAd rewardedAd, BMError error);

    void onAdImpression(RewardedAd rewardedAd);

    void onAdClicked(RewardedAd rewardedAd);

    /** Never called by this stand-in, whose loaded ads do not expire. */
    void onAdExpired(RewardedAd rewardedAd);

    void onAdShowFailed(RewardedAd rewardedAd, BMError error);

    void onAdClosed(RewardedAd rewardedAd, boolean finished);

    void onAdRewarded(RewardedAd rewardedAd);
}
