/*
 * Each create call returns a new ApsPrebidder around a fresh format object: banner, interstitial,
 * interstitial video or rewarded.
 */
package com.drabenex.ads.prebidders.aps

import com.drabenex.ads.prebid.Prebidder

class ApsPrebidderFactory {
    fun createBannerPrebidder(): Prebidder = ApsPrebidder(ApsBannerPrebidder())

    fun createInterstitialPrebidder(): Prebidder = ApsPrebidder(ApsInterstitialPrebidder())

    fun createInterstitialVideoPrebidder(): Prebidder = ApsPrebidder(ApsInterstitialVideoPrebidder())

    fun createRewardedPrebidder(): Prebidder = ApsPrebidder(ApsRewardedPrebidder())
}
