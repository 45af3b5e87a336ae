package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * One client-bidding slot of a partner; [bidID] is the partner's own id for it.
 */
data class BidSlot(val bidID: String)
