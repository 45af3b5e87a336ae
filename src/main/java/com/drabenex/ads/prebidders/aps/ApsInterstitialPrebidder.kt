/*
 * Maps APS interstitial responses the same way as banners: getSize requests an interstitial size
 * for the configured slot id, and mapResponse adds "amzn_format" set to "mraid" to a copy of the
 * display params, then prices that copy.
 */
package com.drabenex.ads.prebidders.aps

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.domain.RawBid
import java.math.BigDecimal

internal class ApsInterstitialPrebidder : ApsInternalPrebidder {

    override val id: String = "aps_int"
    override val slotIdKey: String = "aps_itt_sid"

    override fun mapResponse(dtbAdResponse: DTBAdResponse): RawBid {
        val params = HashMap(dtbAdResponse.defaultDisplayAdsRequestCustomParams)
                .apply { put("amzn_format", listOf("mraid")) }

        return RawBid(
                prebidderId = id,
                response = params,
                cpm = getCpm(params)
        )
    }

    override fun getSize(prebidConfiguration: PrebidConfiguration): DTBAdSize {
        // A missing slot id throws IllegalStateException, so the request is never sent.
        val slotId = prebidConfiguration.extras[slotIdKey] as String?
                ?: throw IllegalStateException("Missing slot id")

        return DTBAdSize.DTBInterstitialAdSize(slotId)
    }

    /**
     * Only the first "amznslots" value is priced; the interstitial tag path is the fallback when
     * the direct lookup gives null.
     */
    private fun getCpm(customParams: Map<String, List<String>>): BigDecimal? {
        val amazonSlots = customParams["amznslots"]
        val amazonSlot = amazonSlots?.firstOrNull()
        return amazonSlot?.toCpm()
                ?: amazonSlot?.interstitialTagToSlot()?.interstitialSlotToCpm()
    }
}
