/*
 * Reads the adapter responses of an Ad Manager load, classifies each one, and hands the list in
 * response order to WaterfallParser for the final map.
 */
package com.drabenex.xads.mediation.infrastructure.parser

import com.drabenex.ads.core.space.domain.tracking.waterfall.InstanceInformation
import com.drabenex.ads.core.space.domain.tracking.waterfall.MediationError
import com.drabenex.ads.metrics.GamNetworkMapper
import com.drabenex.ads.metrics.MetricsAPI
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallInstance
import com.drabenex.xads.mediation.infrastructure.waterfall.WaterfallParser
import com.google.android.gms.ads.ResponseInfo

/**
 * Turns the adapters an Ad Manager load tried into waterfall properties. Each adapter's ecpm is the
 * one the eCPM waterfall matches to it for the ad unit; latencies are in seconds.
 */
class GAMParser(private val waterfallParser: WaterfallParser = WaterfallParser()) {

    fun parse(responseInfo: ResponseInfo, adUnitId: String): Map<String, Any> {
        val responses = responseInfo.adapterResponses
        // The waterfall list is matched to responses by index; a shorter list leaves the trailing
        // adapters at ecpm 0.
        val ecpms = MetricsAPI.getWaterfallFor(adUnitId, responses.map { it.adapterClassName }, null)
        val instances = responses.mapIndexed { index, response ->
            val information = InstanceInformation(
                name = GamNetworkMapper.map(response.adapterClassName),
                classname = response.adapterClassName,
                ecpm = ecpms.getOrNull(index)?.ecpm ?: 0f
            )
            // Example: 1250 ms becomes 1.25.
            val latency = response.latencyMillis / 1000.0
            val error = response.adError
            // An error takes precedence, so an adapter with an error is Failed even if it is the
            // loaded one; the loaded adapter without an error is Successful, and every other
            // adapter is Unused.
            when {
                error != null -> WaterfallInstance.Failed(MediationError.Network(error.message), latency, information)
                response == responseInfo.loadedAdapterResponseInfo -> WaterfallInstance.Successful(null, latency, information)
                else -> WaterfallInstance.Unused(information)
            }
        }
        return waterfallParser.parse(instances)
    }
}
