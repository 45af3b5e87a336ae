/*
 * Names the mediator and ad unit to load from, with optional prebid keys.
 */
package com.drabenex.xads.mediation.domain.model

data class MediationConfiguration(
    val mediator: String,
    val adUnit: String,
    val prebidKeys: Map<String, String> = emptyMap()
)
