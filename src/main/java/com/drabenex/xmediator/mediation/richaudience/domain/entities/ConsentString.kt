package com.drabenex.xmediator.mediation.richaudience.domain.entities

/**
 * The consent strings the app holds: US privacy (CCPA) and GDPR (TCF); empty when there is none.
 */
data class ConsentString(
    val ccpa: String,
    val gdpr: String
)
