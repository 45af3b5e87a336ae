/*
 * Picks, per ad, which kind of bidder a client bidding network builds, based on whether a banner
 * size was given.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/**
 * Creates the bidders for one ad: banner bidders of [bannerSize], or fullscreen ones when it is
 * null.
 */
internal class BidderAdapterFactory(private val bannerSize: BannerSize?) {
    /**
     * Both branches pass the same slot and consent. For example, BannerSize(320, 50) gives a
     * banner bidder that also carries the size, while null gives an interstitial bidder.
     */
    suspend fun create(network: ClientBidderNetwork, bidSlot: BidSlot, consent: ConsentConfiguration) =
        if (bannerSize != null) {
            network.createBannerBidderAdapter(BannerBidderConfiguration(bidSlot, consent, bannerSize))
        } else {
            network.createInterstitialBidderAdapter(BidderConfiguration(bidSlot, consent))
        }
}
