package com.drabenex.ads.metrics.domain.ecpm.action

import com.drabenex.ads.metrics.MetricsAPI.EcpmMatchResponse
import com.drabenex.ads.metrics.domain.ecpm.repository.CachedEcpmConfiguration
import com.drabenex.ads.metrics.domain.ecpm.service.EcpmMatchProcessor

/**
 * Matches a DFP waterfall against the ad unit's cached eCPM waterfall (empty for an unknown unit).
 * Each call gets its own processor, since a processor keeps the state of its match.
 */
class GetEcpmWaterfall(private val cachedEcpmConfiguration: CachedEcpmConfiguration) {
    operator fun invoke(adUnitDfp: String, dfpWaterfall: List<String>, prebidDfpEcpm: Float?): List<EcpmMatchResponse> =
        EcpmMatchProcessor().matchEcpms(
            cachedEcpmConfiguration.get().waterfallUnits[adUnitDfp] ?: emptyList(),
            dfpWaterfall,
            prebidDfpEcpm
        )
}
