/*
 * Holds what a client bidder adapter is made from: the slot to bid on and the consent, plus the
 * banner size for banners.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

data class BidderConfiguration(
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration
)

data class BannerBidderConfiguration(
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration,
    val bannerSize: BannerSize
)
