package com.drabenex.xads.mediation.domain.repository

import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.LIFECYCLE_COUNTER
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.LIFECYCLE_ID
import java.util.UUID

/**
 * The request lifecycle of one ad unit: one id, and a counter of the requests made in it.
 */
data class Lifecycle(
    val id: String = UUID.randomUUID().toString(),
    val counter: Int = 1
) {
    fun next(): Lifecycle = copy(counter = counter + 1)

    val property: Map<String, Any>
        get() = mapOf(LIFECYCLE_ID to id, LIFECYCLE_COUNTER to counter)
}
