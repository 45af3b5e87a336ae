package com.drabenex.xads.mediation.domain.repository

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
        get() = mapOf("lifecycle_id" to id, "lifecycle_counter" to counter)
}
