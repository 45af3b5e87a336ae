package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

/**
 * The session configuration the backend gave at init: its partners and timeouts (milliseconds).
 */
internal class SessionParamsRepository(
    val partners: List<Partner>,
    val auctionTimeout: Long,
    val loadTimeout: Long,
    val confidenceTimeout: Long
)
