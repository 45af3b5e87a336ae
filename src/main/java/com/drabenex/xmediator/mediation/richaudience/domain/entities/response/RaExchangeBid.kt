package com.drabenex.xmediator.mediation.richaudience.domain.entities.response

/**
 * The exchange's bid: its CPM and the ad markup that shows it.
 */
data class RaExchangeBid(
    val cpm: Double,
    val adm: String
)
