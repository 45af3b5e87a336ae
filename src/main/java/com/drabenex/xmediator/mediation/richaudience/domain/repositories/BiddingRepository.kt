/*
 * Domain contract for asking the exchange for a bid. A Request goes in, and a suspend call returns
 * either an AdapterLoadError or an RaExchangeBid.
 */
package com.drabenex.xmediator.mediation.richaudience.domain.repositories

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.richaudience.domain.Request
import com.drabenex.xmediator.mediation.richaudience.domain.entities.response.RaExchangeBid

interface BiddingRepository {
    suspend fun getBid(request: Request): Either<AdapterLoadError, RaExchangeBid>
}
