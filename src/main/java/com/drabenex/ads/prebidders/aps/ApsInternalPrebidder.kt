package com.drabenex.ads.prebidders.aps

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.domain.RawBid

/**
 * One APS format: where its slot id is in the extras, the size it asks for and how its answer maps
 * to a bid.
 */
internal interface ApsInternalPrebidder {
    val id: String
    val slotIdKey: String

    fun mapResponse(dtbAdResponse: DTBAdResponse): RawBid

    fun getSize(prebidConfiguration: PrebidConfiguration): DTBAdSize
}
