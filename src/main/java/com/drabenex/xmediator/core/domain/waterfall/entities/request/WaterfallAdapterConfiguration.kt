package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceInformation

/**
 * One waterfall instance: the network class to load it with, its load params, its eCPM and the
 * confidence (0-100) that it fills; -1 means it is never tried.
 */
internal data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val confidence: Int,
    val params: Map<String, Any>
) {
    fun toInstanceInformation() = InstanceInformation(id, name, ecpm)
}

/**
 * The backend's waterfall for a placement.
 */
internal data class Waterfall(
    val confidenceThreshold: Int,
    val instances: List<WaterfallAdapterConfiguration>
)
