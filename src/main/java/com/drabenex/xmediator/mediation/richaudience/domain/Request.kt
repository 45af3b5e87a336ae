package com.drabenex.xmediator.mediation.richaudience.domain

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.mediation.richaudience.domain.entities.request.Regulations

/**
 * A bid request to the exchange for one slot, with the device's advertising id ("" when none) and
 * the privacy regulations that apply.
 */
data class Request(
    val bidSlot: BidSlot,
    val idfa: String,
    val regulations: Regulations
)
