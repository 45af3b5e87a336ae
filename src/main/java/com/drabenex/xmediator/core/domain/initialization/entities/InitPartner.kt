package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * A partner as its network's initialization sees it.
 */
internal data class InitPartner(
    val name: String,
    val params: Map<String, Any>
)
