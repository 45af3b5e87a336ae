/*
 * Maps the domain Request to its wire form, where the slot's bid id travels as pid.
 */
package com.drabenex.xmediator.mediation.richaudience.infrastructure.dto.request

import com.drabenex.xmediator.mediation.richaudience.domain.Request
import com.drabenex.xmediator.mediation.richaudience.domain.entities.request.Regulations

/**
 * The bid request as the exchange reads it.
 */
data class RequestDto(
    val pid: String,
    val idfa: String,
    val regulations: Regulations
) {
    companion object {
        /**
         * The advertising id and the regulations pass through unchanged.
         */
        fun fromModel(request: Request) = RequestDto(request.bidSlot.bidID, request.idfa, request.regulations)
    }
}
