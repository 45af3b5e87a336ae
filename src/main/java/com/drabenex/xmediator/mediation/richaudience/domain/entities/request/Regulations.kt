package com.drabenex.xmediator.mediation.richaudience.domain.entities.request

/**
 * The privacy regulations sent with a bid request: [cal] and [eea] are 1 when the user is in
 * California or the EEA, [cpp] the US privacy string and [gdpr] the GDPR consent string.
 */
data class Regulations(
    val cal: Int,
    val cpp: String?,
    val eea: Int,
    val gdpr: String?
)
