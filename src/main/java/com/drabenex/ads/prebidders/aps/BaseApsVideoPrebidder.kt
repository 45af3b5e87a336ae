/*
 * Holds the shared APS video mapping: getSize requests a 640x390 video size, and mapResponse moves
 * the slot value of the single-string video params to "amznslots_vid", sets "amzn_format" to
 * "vast" and prices it. Subclasses supply id and slotIdKey.
 */
package com.drabenex.ads.prebidders.aps

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.domain.RawBid
import java.math.BigDecimal

internal abstract class BaseApsVideoPrebidder protected constructor(

) : ApsInternalPrebidder {

    override fun getSize(prebidConfiguration: PrebidConfiguration): DTBAdSize {
        val slotId = prebidConfiguration.extras[slotIdKey] as String?
                ?: throw IllegalStateException("Missing slot id")

        return DTBAdSize.DTBVideo(640, 390, slotId)
    }

    override fun mapResponse(dtbAdResponse: DTBAdResponse): RawBid {
        // The rename must come before getCpm, which reads only "amznslots_vid"; a response with no
        // "amznslots" gets a null cpm.
        val bidDictionary = renameSlotsKey(dtbAdResponse.defaultVideoAdsRequestCustomParams)
                .apply { put("amzn_format", "vast") }

        return RawBid(
                prebidderId = id,
                response = bidDictionary,
                cpm = getCpm(bidDictionary)
        )
    }

    // Moves the "amznslots" value to the "amznslots_vid" key
    private fun renameSlotsKey(bidDictionary: Map<String, String>): HashMap<String, String> {
        val params = HashMap(bidDictionary)
        // An absent key leaves the map unchanged.
        params.remove("amznslots")
                ?.let { params.put("amznslots_vid", it) }
        return params
    }

    private fun getCpm(customParams: Map<String, String>): BigDecimal? {
        val amazonSlot = customParams["amznslots_vid"]
        return amazonSlot?.toCpm()
                ?: amazonSlot?.videoTagToSlot()?.videoSlotToCpm()
    }
}
