/*
 * Sorts waterfall instances into tried ones, which either failed with a MediationError or
 * succeeded with a nullable creative id, and unused ones. All of them carry InstanceInformation.
 */
package com.drabenex.ads.core.space.domain.tracking.waterfall

sealed class WaterfallInstance {

    abstract val information: InstanceInformation

    /**
     * Groups Failed and Successful, so latency can be read without checking the outcome; Unused
     * has no latency.
     */
    abstract class Tried : WaterfallInstance() {
        abstract val latency: Double
    }

    data class Failed(
        val mediationError: MediationError,
        override val latency: Double,
        override val information: InstanceInformation
    ) : Tried()

    data class Successful(
        val creativeId: String?,
        override val latency: Double,
        override val information: InstanceInformation
    ) : Tried()

    data class Unused(
        override val information: InstanceInformation
    ) : WaterfallInstance()
}
