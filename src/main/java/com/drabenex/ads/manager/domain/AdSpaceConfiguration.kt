/*
 * Holds one named ad space's settings; extras default to an empty map when omitted.
 */
package com.drabenex.ads.manager.domain

data class AdSpaceConfiguration(
    val name: String,
    override val serverInternal: String,
    override val id: String,
    override val type: String,
    override val extras: Map<String, String> = emptyMap()
) : AdAdapterConfiguration
