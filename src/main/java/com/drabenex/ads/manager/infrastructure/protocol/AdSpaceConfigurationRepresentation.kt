/*
 * JSON form of an ad space; its extras may be absent or hold values that are not strings.
 */
package com.drabenex.ads.manager.infrastructure.protocol

data class AdSpaceConfigurationRepresentation(
    val id: String,
    val type: String,
    val server: String,
    val name: String,
    val extras: Map<String, Any>?
)
