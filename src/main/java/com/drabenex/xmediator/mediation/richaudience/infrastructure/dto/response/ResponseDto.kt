package com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.response

import com.drabenex.xmediator.mediation.richaudience.domain.entities.response.RaExchangeBid

/**
 * The exchange's answer to a bid request; a bid without a CPM is refused.
 */
data class ResponseDto(
    val cpm: Double?,
    val adm: String?
) {
    fun toRaExchangeBid() = RaExchangeBid(requireNotNull(cpm) { "Bid without cpm" }, adm.orEmpty())
}
