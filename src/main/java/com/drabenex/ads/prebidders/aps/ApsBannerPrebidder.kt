/*
 * Maps APS banner responses: getSize requests a 320x50 size for the configured slot id, and
 * mapResponse copies the display custom params, adds "amzn_format" set to "mraid", and prices the
 * first "amznslots" entry.
 */
package com.drabenex.ads.prebidders.aps

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.domain.RawBid
import java.math.BigDecimal

internal class ApsBannerPrebidder : ApsInternalPrebidder {

    override val id = "aps_ban"
    override val slotIdKey = "aps_banner_sid"

    override fun mapResponse(dtbAdResponse: DTBAdResponse): RawBid {

        val params = HashMap(dtbAdResponse.defaultDisplayAdsRequestCustomParams)
                .apply { put("amzn_format", listOf("mraid")) }

        return RawBid(
                prebidderId = id,
                response = params,
                cpm = getCpm(dtbAdResponse)
        )
    }

    override fun getSize(prebidConfiguration: PrebidConfiguration): DTBAdSize {
        // A missing slot id throws IllegalStateException here, before ApsPrebidder can call
        // loadAd.
        val slotId = prebidConfiguration.extras[slotIdKey] as String?
                ?: throw IllegalStateException("Missing slot id")

        return DTBAdSize(320, 50, slotId)
    }

    /**
     * The direct price lookup wins, and the banner tag path runs only when it gives null; a
     * missing or empty "amznslots" list leaves cpm null.
     */
    private fun getCpm(dtbAdResponse: DTBAdResponse): BigDecimal? {
        val amazonSlots = dtbAdResponse.defaultDisplayAdsRequestCustomParams["amznslots"]
        val amazonSlot = amazonSlots?.firstOrNull()
        return amazonSlot?.toCpm()
                ?: amazonSlot?.bannerTagToSlot()?.bannerSlotToCpm()
    }
}
