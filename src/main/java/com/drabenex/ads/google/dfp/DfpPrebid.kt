package com.drabenex.ads.google.dfp

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.xads.logger.AdsLogger
import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * The prebid step of an Ad Manager request: the prebidders bid on the ad space, their stats are
 * told, and the request carries the app's segment key-values and the bids' key-values (a list
 * value joined with commas). The bids' CPMs stay for the events of the ad that they went with.
 */
internal class DfpPrebid(
    private val prebidService: PrebidService,
    private val adConfig: AdSpaceConfiguration,
    private val customSegmentProperties: CustomSegmentProperties
) {
    private val statsFactory = PrebidStatsFactory()

    var cpmProperties = CustomTrackingProperties.emptyTrackingProperties
        private set

    suspend fun adManagerRequest(isDebug: Boolean, onStats: (CustomTrackingProperties) -> Unit): AdManagerAdRequest {
        val results = prebidService.getBids(PrebidConfiguration(adConfig.extras))
        cpmProperties = CustomTrackingProperties.from(statsFactory.buildPrebidCpmProperties(results))
        onStats(CustomTrackingProperties.from(statsFactory.buildPrebidProperties(results)))
        val targeting = customSegmentProperties.get() + results.bids.filterIsInstance<SuccessBid>()
            .flatMap { it.bidDictionary.entries }
            .associate { (key, value) -> key to ((value as? List<*>)?.joinToString(",") ?: value.toString()) }
        if (isDebug) AdsLogger.debug("DFP", "${adConfig.id} targeting: $targeting")
        return AdManagerAdRequest.Builder().apply { targeting.forEach { (key, value) -> addCustomTargeting(key, value) } }.build()
    }
}
