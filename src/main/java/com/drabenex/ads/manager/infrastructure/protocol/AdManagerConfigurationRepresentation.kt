package com.drabenex.ads.manager.infrastructure.protocol

/**
 * The server's answer and the stored copy; ttl is in seconds from the server.
 */
data class AdManagerConfigurationRepresentation(
    val ttl: Long,
    val adSpaceConfigurations: List<AdSpaceConfigurationRepresentation>,
    val cappingRules: List<CappingRuleRepresentation>?
)
