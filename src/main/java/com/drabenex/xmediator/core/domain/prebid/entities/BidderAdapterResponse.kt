package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * A network's bid: its eCPM, the params kept on the device, those for the server, and the name
 * to report it under when it differs from the partner's.
 */
data class BidderAdapterResponse(
    val ecpm: Float,
    val localParams: Map<String, Any>,
    val serverParams: Map<String, Any> = emptyMap(),
    val trackName: String? = null
)

data class ServerBidderAdapterResponse(val params: Map<String, String>)
