/*
 * Immutable value holding an instance's name, classname, ecpm, and optional baseEcpm and id.
 */
package com.drabenex.ads.core.space.domain.tracking.waterfall

data class InstanceInformation(
    val name: String,
    val classname: String,
    val ecpm: Float,
    val baseEcpm: Float? = null,
    val id: String? = null
)
