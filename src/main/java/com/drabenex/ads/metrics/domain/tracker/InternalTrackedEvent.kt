package com.drabenex.ads.metrics.domain.tracker

/**
 * A tracked event as it is stored until published; id 0 until it is saved.
 */
data class InternalTrackedEvent(
    val id: Long = 0,
    val name: String,
    val properties: Map<String, Any>,
    val timestamp: Long
)
