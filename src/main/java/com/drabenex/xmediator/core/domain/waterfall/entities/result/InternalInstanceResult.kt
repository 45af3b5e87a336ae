/*
 * Models the outcome of each waterfall instance: it is either Unused or Attempted, and an attempt
 * is a Success or a Failure, both of which carry latency, cause and details.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import kotlin.time.Duration

/**
 * The report's view of an instance: only id, name and eCPM, without class or params.
 */
internal data class InstanceInformation(
    val id: String,
    val name: String,
    val ecpm: Float
)

/**
 * What became of one waterfall instance.
 */
internal sealed class InternalInstanceResult {
    abstract val configuration: InstanceInformation

    data class Unused(override val configuration: InstanceInformation) : InternalInstanceResult()

    /**
     * Because it is sealed, a when over it needs only the Success and Failure branches.
     */
    sealed class Attempted : InternalInstanceResult() {
        abstract val latency: Duration
        abstract val cause: InstanceError?
        abstract val errorDetails: String?
    }

    data class Success(
        override val configuration: InstanceInformation,
        override val latency: Duration,
        override val cause: InstanceError?,
        override val errorDetails: String?
    ) : Attempted()

    data class Failure(
        override val configuration: InstanceInformation,
        override val latency: Duration,
        override val cause: InstanceError?,
        override val errorDetails: String?
    ) : Attempted()
}
