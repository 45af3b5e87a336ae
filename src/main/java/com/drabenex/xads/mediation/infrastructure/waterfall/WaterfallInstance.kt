/*
 * Models each waterfall entry as either never tried (Unused) or tried with a latency, ending in
 * success with an optional creative id or in failure with a mediation error.
 */
package com.drabenex.xads.mediation.infrastructure.waterfall

import com.drabenex.ads.core.space.domain.tracking.waterfall.InstanceInformation
import com.drabenex.ads.core.space.domain.tracking.waterfall.MediationError

sealed class WaterfallInstance {
    abstract val information: InstanceInformation

    data class Unused(override val information: InstanceInformation) : WaterfallInstance()

    /**
     * Groups the two outcomes that carry a latency, so callers can filter all tried entries
     * together.
     */
    sealed class Tried : WaterfallInstance(){
        abstract val latency: Double
    }

    data class Successful(val creativeId: String?,
                          override val latency: Double,
                          override val information: InstanceInformation) : Tried()
    data class Failed(val mediationError: MediationError,
                      override val latency: Double,
                      override val information: InstanceInformation) : Tried()
}
