/*
 * Adapts a format-specific APS mapper to the Prebidder contract: isEnabledFor checks for the
 * mapper's slot id extra, and requestBid builds a DTBAdRequest with the mapper's size, then passes
 * the mapped bid to the callback, or null on failure.
 */
package com.drabenex.ads.prebidders.aps

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.Prebidder
import com.drabenex.ads.prebid.domain.RawBid
import java.math.BigDecimal

/**
 * Strips a leading "v_" before the price-point lookup and builds the BigDecimal from the price's
 * string form; an unknown price point gives null.
 */
internal fun String.toCpm(): BigDecimal? {
    val cpm = this.removePrefix("v_").let { PricePointsMap.getPriceFor(it) }
    return cpm?.let { BigDecimal(it.toString()) }
}

/**
 * Asks APS for a bid in one format, when the ad space has a slot id for it.
 */
internal class ApsPrebidder(private val prebidder: ApsInternalPrebidder) : Prebidder {

    override val id: String get() = prebidder.id

    override fun isEnabledFor(configuration: PrebidConfiguration) = configuration.extras[prebidder.slotIdKey] != null

    override fun requestBid(prebidConfiguration: PrebidConfiguration, callback: (RawBid?) -> Unit) {
        DTBAdRequest().apply {
            setSizes(prebidder.getSize(prebidConfiguration))
            loadAd(object : DTBAdCallback {
                override fun onSuccess(response: DTBAdResponse) = callback(prebidder.mapResponse(response))

                override fun onFailure(error: AdError) = callback(null)
            })
        }
    }
}
