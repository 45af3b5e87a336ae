/*
 * Adapter settings tied to a named ad space; extras default to an empty map.
 */
package com.drabenex.ads.core.config.domain

data class AdSpaceConfiguration(
    val name: String,
    override val server: String,
    override val id: String,
    override val type: String,
    override val extras: Map<String, String> = emptyMap()
) : AdAdapterConfiguration
