/*
 * Declares the server bidding side: a network makes one adapter per format, and each adapter
 * gathers, while suspended, the string params the server needs to make its bid.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

/**
 * A network whose bids are made on the server from params the device gives.
 */
interface ServerBidderNetwork {
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>

    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>

    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
}

interface ServerBidderAdapter {
    /**
     * The params are strings only, unlike the client bid's maps of Any.
     */
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}
