package com.drabenex.ads.google.utils

import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.waterfall.InstanceInformation
import com.drabenex.ads.core.space.domain.tracking.waterfall.MediationError
import com.drabenex.ads.core.space.domain.tracking.waterfall.WaterfallInstance
import com.drabenex.ads.core.space.domain.tracking.waterfall.WaterfallResultDTO
import com.drabenex.ads.metrics.GamNetworkMapper
import com.drabenex.ads.metrics.MetricsAPI
import com.google.android.gms.ads.ResponseInfo

/**
 * The waterfall that a load went through, for its LOADED or FAILED_LOAD event: each adapter that
 * Google tried, with its latency in seconds, its error or its fill, and the eCPM that the eCPM
 * waterfall gives it for this ad unit (0 when it has none). Other events, or no response, give
 * null.
 */
fun googleCustomTrackingProperties(
    adUnitId: String,
    adSpaceEventType: AdSpaceEventType,
    responseInfo: ResponseInfo?
): CustomTrackingProperties? {
    if (responseInfo == null ||
        (adSpaceEventType != AdSpaceEventType.LOADED && adSpaceEventType != AdSpaceEventType.FAILED_LOAD)
    ) return null
    val responses = responseInfo.adapterResponses
    val ecpms = MetricsAPI.getWaterfallFor(adUnitId, responses.map { it.adapterClassName }, null)
    return WaterfallResultDTO.fromInstances(responses.mapIndexed { index, response ->
        val information = InstanceInformation(
            GamNetworkMapper.map(response.adapterClassName),
            response.adapterClassName,
            ecpms.getOrNull(index)?.ecpm ?: 0f
        )
        val latency = response.latencyMillis / 1000.0
        val error = response.adError
        when {
            error != null -> WaterfallInstance.Failed(MediationError.Network(error.message), latency, information)
            response == responseInfo.loadedAdapterResponseInfo -> WaterfallInstance.Successful(null, latency, information)
            else -> WaterfallInstance.Unused(information)
        }
    }).toCustomTrackingProperties()
}
