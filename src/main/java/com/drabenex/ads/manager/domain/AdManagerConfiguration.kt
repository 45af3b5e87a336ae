package com.drabenex.ads.manager.domain

/**
 * ttl is in milliseconds once the configuration comes from the server.
 */
data class AdManagerConfiguration(
    val ttl: Long,
    val adSpaceConfigurations: List<AdSpaceConfiguration>,
    val cappingRules: List<CappingRule>
)
