/*
 * Criteo prebidders for banner (320x50 ad units) and interstitial formats. Each one is enabled
 * when its slot id key has a non-null extra, and it answers the callback with a RawBid built from
 * Criteo's bid, or with null when Criteo gives none.
 */
package com.drabenex.ads.prebidders.criteo

import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.Prebidder
import com.drabenex.ads.prebid.domain.RawBid
import java.math.BigDecimal

/**
 * Asks Criteo for a bid on the ad space's Criteo slot; the bid's targeting ("crt_*") goes on the
 * ad request.
 */
internal class CriteoPrebidder(
    override val id: String,
    private val slotIdKey: String,
    private val adUnit: (slotId: String) -> AdUnit,
    private val criteo: CriteoWrapper = AndroidCriteo
) : Prebidder {

    override fun isEnabledFor(configuration: PrebidConfiguration) = configuration.extras[slotIdKey] != null

    override fun requestBid(prebidConfiguration: PrebidConfiguration, callback: (RawBid?) -> Unit) {
        // Throws if the slot id is missing or is not a String; isEnabledFor only checks that it is
        // non-null.
        criteo.loadBid(adUnit(prebidConfiguration.extras[slotIdKey] as String)) { bid ->
            callback(bid?.let {
                val bidDictionary = HashMap<String, String>().also { targeting -> criteo.enrichAdObjectWithBid(targeting, it) }
                // The price goes through toString so BigDecimal keeps its decimal form: for
                // example, 1.2 stays 1.2 rather than 1.1999….
                RawBid(prebidderId = id, response = bidDictionary, cpm = BigDecimal(it.price.toString()))
            })
        }
    }
}

class CriteoPrebidderFactory {
    fun createBannerPrebidder(): Prebidder =
        CriteoPrebidder("criteo_ban", "criteo_banner_sid", { BannerAdUnit(it, AdSize(320, 50)) })

    fun createInterstitialPrebidder(): Prebidder =
        CriteoPrebidder("criteo_int", "criteo_itt_sid", ::InterstitialAdUnit)
}
