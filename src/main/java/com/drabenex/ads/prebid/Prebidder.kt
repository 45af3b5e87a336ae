package com.drabenex.ads.prebid

import com.drabenex.ads.prebid.domain.RawBid

/**
 * One source of header bids. requestBid answers once, with null when there is no bid.
 */
interface Prebidder {
    val id: String

    fun isEnabledFor(configuration: PrebidConfiguration): Boolean

    fun requestBid(prebidConfiguration: PrebidConfiguration, callback: (RawBid?) -> Unit)
}
