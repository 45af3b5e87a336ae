package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

internal data class ClientBid(
    val ecpm: Float,
    val serverExtras: Map<String, Any>
)

internal data class ClientBidConfiguration(
    val partnerId: String,
    val name: String,
    val bidSlot: BidSlot
)

/**
 * One slot's bid or the reason there is none, and how long it took with the network's init.
 */
internal data class ClientBidResult(
    val configuration: ClientBidConfiguration,
    val result: Either<InstanceError, ClientBid>,
    val latency: Duration
)
