package com.drabenex.xmediator.core.domain.waterfall.entities.bid

import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * One partner's bid slots for a placement, with its ready bidder network and how long its init
 * took (milliseconds).
 */
internal class ClientBidSlotWrapper(
    private val bidSlots: List<BidSlot>,
    val partner: Partner,
    private val bidderNetwork: ClientBidderNetwork,
    val initTime: Long
) {
    /**
     * Bids on every slot at once, each within the session's auction timeout; a slot that runs
     * out of time gives its timeout result.
     */
    suspend fun resolve(
        configuration: SessionParamsRepository,
        uuid: String,
        createTimeoutResult: (ClientBidSlotWrapper, BidSlot, Long) -> ClientBidResult,
        getResult: suspend (ClientBidderNetwork?, BidSlot, Partner?, Long, ClientBidResult, () -> Long) -> ClientBidResult
    ): List<ClientBidResult> = coroutineScope {
        XMediatorLogger.debug(Category.prebid) { "($uuid) ${partner.name} bids on ${bidSlots.size} slots" }
        bidSlots.map { bidSlot ->
            async {
                val timeoutResult = createTimeoutResult(this@ClientBidSlotWrapper, bidSlot, configuration.auctionTimeout)
                getResult(bidderNetwork, bidSlot, partner, initTime, timeoutResult) { configuration.auctionTimeout }
            }
        }.awaitAll()
    }
}
